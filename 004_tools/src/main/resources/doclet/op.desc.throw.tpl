<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Exception</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$EXCEPTION$$</w:t></w:r></w:p></w:tc></w:tr>
