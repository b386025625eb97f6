<w:body>
