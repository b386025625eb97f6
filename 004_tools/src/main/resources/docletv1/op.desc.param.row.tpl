<w:tr><w:tc><w:p><w:r><w:t>$$PARAMTYPE$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$PARAMNAME$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$PARAMDESC$$</w:t></w:r></w:p></w:tc></w:tr>
