/*
 * Links one resource to its process, with a demand in minutes and a quantity whose source defaults
 * to direct input. The resource is held both as a foreign key and as an optional object reference.
 * setResource keeps the key in step with the object, and getResourceID shows the object's short
 * name for display, falling back to the key. The constructor sets the process, the key and the
 * demand, and the quantity starts at zero.
 */
package de.eltevio.planout.common.dataObject;

import de.eltevio.planout.common.Visualisierung.JPOInterfaceObject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.Visualisierung.POProcessAdapter;

/**
 * Eine Ressource eines Vorgangs im Client (Zeile T_TASK_RES): Ressource, Bedarf in Minuten und
 * Menge. Sie kann als eigene Zeile unter ihrem Vorgang in der Planungstabelle stehen.
 */
public class PCCProcessResource extends JPOInterfaceObject implements IPOScheduleProcRes, IPOTaskResQuantity {

    private static final long serialVersionUID = 1L;

    protected long mlResource_id_fk;

    /**
     * This field is transient and is not serialised, so after deserialisation it is null and
     * getResourceID falls back to the numeric key.
     */
    protected transient JPOInterfaceResource moResource;

    protected long mlDemand;

    protected double mdQuantity;

    protected QUANTITY_BASE moQuantityBase = QUANTITY_BASE.DIRECT;

    protected POProcessAdapter moProcess;

    public PCCProcessResource(POProcessAdapter poProcess, long plResourceFK, long plDemand) {
        moProcess = poProcess;
        mlResource_id_fk = plResourceFK;
        mlDemand = plDemand;
    }

    public POProcessAdapter getProcess() {
        return moProcess;
    }

    public void setProcess(POProcessAdapter poProcess) {
        moProcess = poProcess;
    }

    @Override
    public long getDemand() {
        return mlDemand;
    }

    @Override
    public void setDemand(long plDemand) {
        mlDemand = plDemand;
    }

    @Override
    public long getResource_id_fk() {
        return mlResource_id_fk;
    }

    public void setResource(JPOInterfaceResource poResource) {
        moResource = poResource;
        // A null resource clears the object reference but keeps the previous key, so getResourceID
        // then shows that key.
        if (poResource != null) {
            mlResource_id_fk = poResource.getID();
        }
    }

    @Override
    public String getResourceID() {
        if (moResource != null && moResource.getShortName() != null) {
            return moResource.getShortName();
        }
        return String.valueOf(mlResource_id_fk);
    }

    @Override
    public double getQuantity() {
        return mdQuantity;
    }

    @Override
    public void setQuantity(double pdQuantity) {
        mdQuantity = pdQuantity;
    }

    @Override
    public QUANTITY_BASE getQuantityBase() {
        return moQuantityBase;
    }

    @Override
    public void setQuantityBase(QUANTITY_BASE poBase) {
        moQuantityBase = poBase;
    }
}
