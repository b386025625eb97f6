<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Logic</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$BIZLOGIC$$</w:t></w:r></w:p></w:tc></w:tr>
