# Server-Skript des POServerMainInterfaceLegacyTest: runServerScript2 ruft add(a, b) auf.
def add(a, b):
    return a + b
