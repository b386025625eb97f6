<w:tr><w:tc><w:p><w:r><w:t>$$CLASSNAME$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$CLASSTYPE$$</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>$$CLASSDESC$$</w:t></w:r></w:p></w:tc></w:tr>
