package org.jalroza.parcoeur.Stages;

/**
 * send to help when building a view for some items
 */

public interface INatGame {
    /**
     * n identifies the item to update; set chooses highlight (true) or hide (false).
     */
    void sendCurrent(int n,boolean set);
}
