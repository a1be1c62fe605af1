/*
 * Checks the neurons behind a hanai-out request: the from neuron and relation neuron must be owned
 * by ANNE, and the to neuron by the collaborator. Both audit methods run the same lookups and
 * ownership checks in order. Each stops at the first failure with a message in error_msg; if every
 * check passes, error_msg becomes whatever the final helper returns. fromNeuron and toNeuron keep
 * the loaded records for the caller and stay null when the audit returned before loading them.
 */
package anne.utils;

import anne.db.tables.records.NeuronsRecord;

public class CollabHanaiAudit {
	
	
	public String error_msg = null;
	public NeuronsRecord toNeuron = null;
	public NeuronsRecord fromNeuron = null;
	
	
	
	
	
	public void auditAPI(Long from_collab_nid, Long reln_nid, Long to_hanai_nid, Long collaborator_nid) {
		
		if (to_hanai_nid == null) {
			error_msg="must have a to nid";
			return;
		}
		
		NeuronsRecord neuronFROM = DBHelper.getNeuron(from_collab_nid);
		// Assigned before the null check, so after a no-from-neuron failure the caller sees null
		// here.
		fromNeuron = neuronFROM;
		
		if (neuronFROM == null) {
			error_msg="no from neuron found";
			return;
		}
		
		if (neuronFROM.getOwnedBy().longValue() != Consts.NID_ANNE.longValue()) {
			error_msg="from neuron is not owned by ANNE";
			return;
		}
		
		NeuronsRecord neuronReln = DBHelper.getNeuron(reln_nid);
		
		if (neuronReln == null) {
			error_msg="no reln neuron found";
			return;

		}
		
		if (neuronReln.getOwnedBy().longValue() != Consts.NID_ANNE.longValue()) {
			error_msg="reln is non-anne owned";
			return;
		}
		
		NeuronsRecord neuronTO = DBHelper.getNeuron(to_hanai_nid);
		toNeuron = neuronTO;
		
		if (neuronTO == null) {
			error_msg="no to neuron found";
			return;

		}
		
		// collaborator_nid is unboxed here, so it must be non-null once the earlier checks pass.
		if (neuronTO.getOwnedBy().longValue() != collaborator_nid.longValue()) {
			error_msg="to neuron must be owned by collaborator";
			return;
		}
		
		
		
		// The helper's return value replaces error_msg, so the outcome of a fully passed audit
		// depends on that helper.
		error_msg = HanaiHelper.validateHanaiOutAPI(Consts.NID_ANNE, collaborator_nid, toNeuron);
		
		
		
		
	}
	
	
	public void audit_atValidate(Long txid, Long from_collab_nid, Long reln_nid, Long to_hanai_nid, Long collaborator_nid) {
		if (to_hanai_nid == null) {
			error_msg="must have a to nid";
			return;
		}
		
		
		NeuronsRecord neuronFROM = DBHelper.getNeuron(from_collab_nid);
		fromNeuron = neuronFROM;
		if (neuronFROM == null) {
			error_msg="no from neuron found";
			return;
		}
		if (neuronFROM.getOwnedBy().longValue() != Consts.NID_ANNE.longValue()) {
			error_msg="from neuron is not owned by ANNE";
			return;
		}
		
		
		
		NeuronsRecord neuronReln = DBHelper.getNeuron(reln_nid);
		
		if (neuronReln == null) {
			error_msg="no reln neuron found";
			return;

		}
		
		if (neuronReln.getOwnedBy().longValue() != Consts.NID_ANNE.longValue()) {
			error_msg="reln is non-anne owned";
			return;
		}
		
		NeuronsRecord neuronTO = DBHelper.getNeuron(to_hanai_nid);
		toNeuron = neuronTO;
		
		if (neuronTO == null) {
			error_msg="no to neuron found";
			return;

		}
		
		if (neuronTO.getOwnedBy().longValue() != collaborator_nid.longValue()) {
			
			// Unlike the API variant, this message names the to neuron and the transaction, so
			// txid must be non-null by this point.
			error_msg="to neuron ("+neuronTO.getNid() + ") must be owned by collaborator txid:" + txid.toString();
			return;
		}
		
		// The validate-time helper also receives txid, which is the only difference from the final
		// check in auditAPI.
		error_msg = HanaiHelper2.hanaiOut_at_VALIDATE(txid, Consts.NID_ANNE, collaborator_nid, toNeuron);
		
		
		
	}
	
	
	

}
