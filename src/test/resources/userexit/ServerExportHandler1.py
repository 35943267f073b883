# Export-Skript der Tests: nur Ressourcen werden exportiert, die Dokumente sammelt der Test.
from de.eltevio.server.universalinterface import POUniversalInterfaceTest

def exportNeeded():
    global process_export
    process_export = object_type == "RESOURCE"

def execute():
    POUniversalInterfaceTest.EXPORTED.add(document)
