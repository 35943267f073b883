from de.eltevio.planout.common.exception import POAbortProjectDeleteException

def execute():
    if userProject.getID() == 7:
        raise POAbortProjectDeleteException("Projekt %d ist gesperrt" % userProject.getID())
    if userProject.getID() == 9:
        raise ValueError("Skriptfehler")
