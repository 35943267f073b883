# Test-Skript des User-Exits StudyplanningBeforeSave: markiert die zu speichernden Projekte.
def execute():
    for loProject in userProjects:
        loProject.setUserComment("StudyplanningBeforeSave")
