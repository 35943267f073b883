package de.eltevio.planout.common.dataObject;

/**
 * Eine Verknüpfung zwischen zwei Vorgängen in der Planung (z.B. JPOGanttRelation).
 */
public interface IPORelation {
}
