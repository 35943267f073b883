package de.eltevio.planout.common.dataObject;

/**
 * Ein Objekt der Planung, an dem Merkmalsbalken hängen können (Elternobjekt eines Objekts).
 */
public interface IPOCharacteristicOwner {
}
