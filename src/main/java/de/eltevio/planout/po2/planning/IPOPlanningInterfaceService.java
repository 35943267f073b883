package de.eltevio.planout.po2.planning;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Web-Service der Planung (PO2PlanningViewControl): andere Programme lassen ein Projekt über seine
 * externe ID (Projektnummer) zeigen, in der aktiven bzw. einer neuen Ansicht oder in einer
 * gespeicherten Ansicht.
 */
@WebService(name = "PO2PlanningViewControl", targetNamespace = "www.product.example")
public interface IPOPlanningInterfaceService {

    @WebMethod
    void showProject(@WebParam(name = "externalID") String externalID);

    @WebMethod
    void showProjectInView(@WebParam(name = "externalID") String externalID, @WebParam(name = "viewID") String pstrViewID);
}
