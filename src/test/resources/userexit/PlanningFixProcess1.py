# Fixier-Skript der Tests: fixiert den Vorgang bzw. loest ihn.
def execute():
    userTask.setFixed(userFix)
