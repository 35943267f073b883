import de.eltevio.planout.common.dataObject.POStatusElement

userStatusMapping.put(400L, new POStatusElement(400L, 5L, "geprueft"))
