<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Return type</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Return description</w:t></w:r></w:p></w:tc></w:tr>
