<w:p><w:pPr><w:pStyle w:val="Heading1"/></w:pPr><w:r><w:t>Interface specification</w:t></w:r></w:p>
