</w:wordDocument>
