package com.fendavel.justeuncalendrier.evenementperso;

/**
 * In-memory view of a single custom information attached to a specific day.
 */
public class InformationPerso {
    /** Identifier of the type this information had before it was moved to another type. */
    private Integer parentTypeId;
    /** Identifier of the information type. */
    private Integer typeId;
    /** Lifecycle state of the information. */
    private Etat state = Etat.NORMAL;

    /**
     * Creates an information linked to the provided type.
     *
     * @param typeId identifier of the information type
     */
    public InformationPerso(Integer typeId) {
        // parentTypeId is left null, and this class has no setter for it.
        this.typeId = typeId;
    }

    /**
     * Defines the identifier of the information type.
     *
     * @param typeId new type identifier
     */
    public void setTypeId(Integer typeId) {
        // Changing the type id does not re-key an entry already in the registry, which stores it
        // under the type id it had when put.
        this.typeId = typeId;
    }

    /**
     * Returns the identifier of the information type.
     *
     * @return information type identifier
     */
    public Integer getTypeId() {
        return typeId;
    }

    /**
     * Returns the identifier of the former type, when available.
     *
     * @return former type identifier
     */
    public Integer getParentTypeId() {
        return parentTypeId;
    }

    /**
     * Returns the current lifecycle state of the information.
     *
     * @return current state
     */
    public Etat getState() {
        return state;
    }

    /**
     * Updates the lifecycle state of the information.
     *
     * @param state new state
     */
    public void setState(Etat state) {
        this.state = state;
    }

    /**
     * Lifecycle values for an information kept in memory.
     */
    public enum Etat {
        /**
         * Default for new instances. markTypeDeleting in the registry switches matching entries to
         * DELETING without removing them from the map.
         */
        NORMAL,
        ADDING,
        DELETING
    }
}
