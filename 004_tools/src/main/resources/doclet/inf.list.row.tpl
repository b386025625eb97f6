<w:tr><w:tc><w:p><w:r><w:t>$$INFNAME$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$INFDESC$$</w:t></w:r></w:p></w:tc></w:tr>
