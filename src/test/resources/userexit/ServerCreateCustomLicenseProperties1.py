def execute():
    userCustomProperties.add("KUNDENMODUL")
