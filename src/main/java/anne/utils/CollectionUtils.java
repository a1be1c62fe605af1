/*
 * Merges two NarrRecord collections by adding the smaller one's elements into the larger and
 * returning the larger. The returned argument is changed in place and must accept add.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;

import java.util.Collection;

public class CollectionUtils {
	
	public static Collection<NarrRecord> joinCollection(Collection<NarrRecord> dbRecordsA, Collection<NarrRecord> dbRecordsB){
		 
		 
		 
		 
		 
		 // Null and empty count alike: if both are empty the result is null, and if only one is
		 // empty the other is returned unchanged.
		 if (dbRecordsA == null || dbRecordsA.size() == 0) {
			 if (dbRecordsB == null || dbRecordsB.size() == 0)
			 {
				 return null;
			 }
			 else {
				 return dbRecordsB;
			 }
		 }
		 
		 if (dbRecordsB == null || dbRecordsB.size() == 0) {
			 return dbRecordsA;
		 }
		 
		 if (dbRecordsA.size() > dbRecordsB.size()) {
			 
			 
			 
			 for (NarrRecord n : dbRecordsB) {
				 dbRecordsA.add(n);
				}
			 
			 return dbRecordsA;
		 }
		 else {
			 
			 
				// Equal sizes land here too: with sizes 4 and 4, A's four records go into B, which
				// is returned holding eight.
				for (NarrRecord n : dbRecordsA) {
					 dbRecordsB.add(n);
					}
				

				 return dbRecordsB;
			 
		 }
		
			
	}
	

}
