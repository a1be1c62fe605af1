/*
 * Base for neuron processors: the constructor stores the neuron id and at once loads all of its
 * outgoing relons into relons for subclasses to read.
 */
package anne.neurons;

import anne.db.tables.records.NarrRecord;
import anne.utils.DBHelper;

import java.util.Collection;

public class NeuronProcessor {

    public Long nid = null;

    public Collection<NarrRecord> relons; // all outs

    public NeuronProcessor(Long _nid){
        this.nid = _nid;
        setAllOuts();
    }

    private void setAllOuts(){
        relons = DBHelper.getAllOuts(nid);
    }


}
