def multiply():
    global returnObject
    returnObject = userValue * 2
