</w:tbl>
