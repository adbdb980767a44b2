/*
 * Checks how InformationPersoDao.findTypes applies an InformationPersoFilter. save stores a
 * PersoType with a model flag and an mmjj code and returns its new id. find returns the set of ids
 * that come back, and ids builds the expected set to compare with it.
 */
package com.fendavel.common.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fendavel.justeuncalendrier.evenementperso.PersoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class InformationPersoDaoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private int save(boolean model, int mmjj) {
		PersoType type = new PersoType(null);
		type.setModel(model);
		type.setCode(mmjj);
		return (int) InformationPersoDao.saveType(context, type);
	}

	private Set<Integer> find(InformationPersoFilter filter) {
		return InformationPersoDao.findTypes(context, filter).keySet();
	}

	private static Set<Integer> ids(Integer... ids) {
		return new HashSet<>(Arrays.asList(ids));
	}

	@Test
	public void findTypesFiltersOnModelsIdsAndAnInclusiveMmjjRange() {
		// a (model, 301) and c (model, 316) lie on either side of b (not a model, 315), so each
		// filter step below keeps a different subset.
		int a = save(true, 301), b = save(false, 315), c = save(true, 316);
		// a null filter keeps only the models
		assertEquals(ids(a, c), find(null));
		InformationPersoFilter filter = new InformationPersoFilter();
		// With onlyModels off, b becomes reachable and typeIds alone decides the result.
		filter.onlyModels = false;
		filter.typeIds = ids(a, b);
		assertEquals(ids(a, b), find(filter));
		// an empty id set adds no clause
		filter.typeIds = new HashSet<>();
		filter.minMmjj = 301;
		filter.maxMmjj = 315;
		// 301 and 315 are both kept while 316 is left out, so both bounds are inclusive.
		assertEquals(ids(a, b), find(filter));
		// one bound alone sets no range
		filter.maxMmjj = null;
		assertEquals(ids(a, b, c), find(filter));
	}
}
