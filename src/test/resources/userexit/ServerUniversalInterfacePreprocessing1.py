# Vorverarbeitung der Tests: haengt einen Vermerk an die Datei an.
def execute():
    f = open(userFile.getAbsolutePath(), "a")
    f.write("<!-- vorverarbeitet -->")
    f.close()
