# Fehlerhaftes Skript der Tests.
def execute():
    raise Exception("kaputt")
