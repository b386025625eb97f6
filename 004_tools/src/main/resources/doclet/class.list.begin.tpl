<w:p><w:pPr><w:pStyle w:val="Heading1"/></w:pPr><w:r><w:t>Class list: $$MODULENAME$$</w:t></w:r></w:p>
<w:tbl><w:tblPr><w:tblStyle w:val="TableGrid"/><w:tblW w:w="5000" w:type="pct"/></w:tblPr>
