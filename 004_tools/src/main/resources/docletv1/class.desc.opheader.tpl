<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Operation</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Description</w:t></w:r></w:p></w:tc></w:tr>
