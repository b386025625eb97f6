</w:tbl><w:p/></w:tc></w:tr>
