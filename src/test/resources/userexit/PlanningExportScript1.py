# Export-Skript der Tests: meldet seinen Lauf.
from de.eltevio.planout.po2.dispatcher import PO2DispScriptsTest

def execute():
    PO2DispScriptsTest.RUN.add("export")
