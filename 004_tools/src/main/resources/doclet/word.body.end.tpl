</w:body>
