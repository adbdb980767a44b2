/*
 * Query criteria for findTypes; by default it keeps only model types.
 */
package com.fendavel.common.database;

import java.util.Set;

public class InformationPersoFilter {
    public Set<Integer> typeIds;
    public boolean onlyModels = true;
    public Integer minMmjj;
    public Integer maxMmjj;
}
