<w:tr><w:tc><w:p><w:r><w:t>$$ATTRNAME$$ : $$ATTRTYPENAME$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$ATTRDESC$$</w:t></w:r></w:p></w:tc></w:tr>
