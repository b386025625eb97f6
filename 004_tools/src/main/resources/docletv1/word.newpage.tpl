<w:p><w:r><w:br w:type="page"/></w:r></w:p>
