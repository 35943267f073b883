# Test-Skript des User-Exits ServerReceiveOutlookAppointment: Beginn und Ende des Termins gehen in den Vorgang.
def execute():
    userTask.setStartDate(userAppointment.getStart().getTime())
    userTask.setEndDate(userAppointment.getEnd().getTime())
