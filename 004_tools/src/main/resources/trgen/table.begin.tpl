<w:p><w:pPr><w:pStyle w:val="Heading2"/></w:pPr><w:r><w:t>Transaction: $$TRID$$</w:t></w:r></w:p>
<w:tbl><w:tblPr><w:tblStyle w:val="TableGrid"/><w:tblW w:w="5000" w:type="pct"/></w:tblPr>
<w:tr><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Service</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$INF$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Method</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$METHOD$$</w:t></w:r></w:p></w:tc></w:tr>
