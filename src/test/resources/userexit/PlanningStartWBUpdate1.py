# Update-Skript der Tests: meldet das Projekt, das es aktualisieren soll.
from de.eltevio.planout.po2.dispatcher import PO2DispScriptsTest

def execute():
    PO2DispScriptsTest.RUN.add("update " + userProject.getName())
