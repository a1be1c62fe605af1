/*
 * Classifies a request against a target neuron: the constructor reads the target from NEURONCACHE
 * and leaves one code in action (0 reject, 2 accept, 4 self-owned), and governChildRelonReq and
 * governChildRelonReq2 only build and return that object. The static audit methods decide whether
 * a sender may act on a target. They allow a few cases for ANNE senders and for sell-price or lock
 * requests, and otherwise fall back to DBHelper.auditOwns. isCollabDimension and
 * validAnjInviteResponseReln check values against fixed whitelists of type bytes and
 * invite-response relns.
 */
package anne.utils;

import anne.db.tables.records.NeuronsRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jooq.DSLContext;

public class TheGovenor2 {

	public long			target_nid;
	public Long				owner_nid 		=	null;
	public Long				parent_nid	 	=	null;
	public Long				parentOwnedBy	=	null;
	public Byte				ntype			=	null;
	public Long				owned_by_nid	=	null;
	public Boolean			bSELFOWNED		=	false;
	public Long				request_reln	=	null;
	private String			_targetName		=	null;
	/**
	 * Starts at 1, which matches none of the three codes, and stays 1 when the target is not in
	 * the cache; callers compare it with == against the static codes, which holds because it is
	 * assigned those same Byte objects.
	 */
	public Byte				action			=	1;
	public static Byte		COLLAB_REQ_AUTOREJECT	=	0;
	public static Byte		COLLAB_REQ_OK			=	2;
	public static Byte		DELEGATE_SELFOWNED_SILLY	=	4;

	public static List<Long> anjInviteRespRelns = new ArrayList<Long>(Arrays.asList(Consts.NID_ACCEPT_ANJ_INVITE, Consts.NID_REJECT_ANJ_INVITE));
    
	public static Boolean validAnjInviteResponseReln(Long reln) {
		if( anjInviteRespRelns.contains(reln))
			return true;
		return false;
	}
	
	public TheGovenor2(Long target_nid, Long request_reln, Long collaborator_nid) {
		
		this.target_nid = target_nid;
		this.request_reln = request_reln;
		
		NeuronsRecord NOBJ = NEURONCACHE.getNeuron(target_nid);
		
		if( NOBJ != null) {
			this.parent_nid = NOBJ.getBe();
			
			// A target whose parent (be) is an identity class is rejected before ownership is
			// read, so ntype and owned_by_nid stay null.
			if( Consts.IsIdentity_class(parent_nid)) {
				this.action = COLLAB_REQ_AUTOREJECT;
				return;
			}
			
			this.ntype = NOBJ.getNtype();
			this.owned_by_nid = NOBJ.getOwnedBy();
			
			if( owned_by_nid == null) {
				this.action = COLLAB_REQ_AUTOREJECT;
				return;
			}
			
			// collaborator_nid must be non-null here, as longValue() unboxes it; a requester who
			// already owns the target gets code 4, e.g. owned_by 10 with collaborator 10.
			if ( owned_by_nid.equals(collaborator_nid.longValue())) {
				this.action = DELEGATE_SELFOWNED_SILLY;
				this.bSELFOWNED = true;
				return;
			}
			
			if( owned_by_nid.equals(Consts.NID_ANNE) && Consts.isANNE(collaborator_nid))
			{
				this.action = DELEGATE_SELFOWNED_SILLY;
				this.bSELFOWNED = true;
				return;
			
			}
			
			// Remaining cases: a target owned by an ANNE identity that is not the requester is
			// accepted with 2, and any other owner is rejected with 0.
			if( Consts.isANNE( owned_by_nid)) {
				this.action = COLLAB_REQ_OK;
				return;
			}
			else
				this.action = COLLAB_REQ_AUTOREJECT;
				return;	

		}
		
	}
	
	public static Boolean auditChildRelonRequestAPI(Long target_nid, Long request_reln, Long senderNid, String to) {
        if( !DBHelper.auditOwns(target_nid, senderNid, "auditChildRelonRequestAPI"))
            return false;

		return true;
	}

	public static Boolean auditChildRelonRequestVALIDATE(Long target_nid, Long request_reln, Long senderNid, String to, Boolean GRACEOK, NeuronsRecord from_nr, int h) {

		// An ANNE sender passes when the source record has no owner or an ANNE owner; otherwise it
		// falls through to the checks below like any other sender.
		if ( Consts.isANNE(senderNid)  ) {
            
            Long owner = from_nr.getOwnedBy();
            if( owner == null || Consts.isANNE(owner) )
                return true;
		}

		if( request_reln.equals(Consts2.NID_SELL_PRICE)) {
			// Sell-price requests on a NUME or NUMESTONE source pass without an ownership check
			// when its origin is 7 and the sender sponsored it; getOrigin and getSponsoredBy must
			// then be non-null, since they are unboxed or dereferenced.
			if (
	                (from_nr.getBe().equals(Consts2.NID_NUME) || from_nr.getBe().equals(Consts2.NID_NUMESTONE)) && 
					from_nr.getOrigin().byteValue() == 7 && from_nr.getSponsoredBy().equals(senderNid)) {
				return true;
			}
		}

		if( from_nr.getBe().equals(Consts2.NID_NUMESTONE) && request_reln.equals(Consts2.NID_LOCK_NUME)) {
			if( from_nr.getOrigin().byteValue() == 7 &&  from_nr.getSponsoredBy().equals(senderNid)) {
				return true;
			}
		}
		
		return DBHelper.auditOwns(target_nid, senderNid, "auditChildRelonRequestVALIDATE");
		
	}
	

	public static Boolean isMergerAdmin(Long admin_nid, Long asset_nid) {

		if( Consts.master.contains(admin_nid)) 
			return true;
		
		return false;
		
	}
	
	public static TheGovenor2 governChildRelonReq(DSLContext ctx, Long target_nid, Long request_reln, Long identity_nid) {
		
		TheGovenor2 govenor = new TheGovenor2(target_nid, request_reln, identity_nid);
		
        if (govenor.action == DELEGATE_SELFOWNED_SILLY) {  
			return govenor;
        }

		return govenor;

	}


	public static TheGovenor2 governChildRelonReq(Long target_nid, Long request_reln, Long identity_nid) {
		
		TheGovenor2 govenor = new TheGovenor2(target_nid, request_reln, identity_nid);
		if( govenor.action == DELEGATE_SELFOWNED_SILLY) {
			return govenor;
		}
		
		return govenor;
			
	}

	
	public static TheGovenor2 governChildRelonReq2(Long target_nid, Long request_reln, Long identity_nid) {
		
		TheGovenor2 govenor = new TheGovenor2(target_nid, request_reln, identity_nid);
		if( govenor.action == DELEGATE_SELFOWNED_SILLY) {
			return govenor;
		}
		
		return govenor;
			
	}
	
	/**
	 * Accepts type bytes 0, 1, 2, 3, 6, 8 and 9; e.g. 4, 5 and 7 give false.
	 */
	public static Boolean isCollabDimension(byte type) {
		if( type ==  0) return true;
		if( type ==  1) return true;
		if( type ==  2) return true;
		if( type ==  3) return true;
		if( type ==  9) return true;
		if( type ==  6) return true;
		if( type ==  8) return true;
		return false;
	}

	public String getTargetName() {
		return _targetName;
	}

	
}
