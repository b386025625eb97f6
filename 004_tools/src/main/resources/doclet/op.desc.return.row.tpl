<w:tr><w:tc><w:p><w:r><w:t>$$RETURNTYPE$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$RETURNDESC$$</w:t></w:r></w:p></w:tc></w:tr>
