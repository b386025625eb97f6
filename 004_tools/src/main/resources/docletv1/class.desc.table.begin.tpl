<w:p><w:pPr><w:pStyle w:val="Heading2"/></w:pPr><w:r><w:t>$$CLASSNAME$$</w:t></w:r></w:p>
<w:tbl><w:tblPr><w:tblStyle w:val="TableGrid"/><w:tblW w:w="5000" w:type="pct"/></w:tblPr>
<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Component</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$MODULENAME$$ ($$HNGNAME$$)</w:t></w:r></w:p></w:tc></w:tr>
<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Class</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$CLASSNAME$$ ($$CLASSTYPE$$)</w:t></w:r></w:p></w:tc></w:tr>
<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Description</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$CLASSDESC$$</w:t></w:r></w:p></w:tc></w:tr>
