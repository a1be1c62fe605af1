package anne.utils;

import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.neurons.BEMCHASE;
import anne.neurons.NeuronClump;

import brs.db.sql.Db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TheGovenor {

	private static final Logger logger = LoggerFactory.getLogger(TheGovenor.class); 
	
	/**
	 * Deal with CLASS admin rights & process instances. (XOR theme instances control)
	 */
	
	public long garden_type = 0;		// calculated
	public long garden_val_from_audit = 0;		// calculated	
	public ArrayList<Long> let = new ArrayList<>();			// calculated
	
	public ArrayList<Long> deny = new ArrayList<>();			// calculated

	public long target_nid;
	/** retain for use by target_neuron audit passes. Do NOT nullify */
	public Long owner_nid = null;
	public Long parent_nid = null;	
	public Long parentOwnedBy = null;
	public Byte ntype = null;
	public Long owned_by_nid = null;
	public Boolean bSELFOWNED = false;
	
	public Long request_reln = null;
	
	private String _targetName = null;
	
	public Byte action = 1;
	
	public static Byte COLLAB_REQ_AUTOREJECT = 0;
	public static Byte COLLAB_REQ_NO_COLLAB_RIGHTS = 1;
	public static Byte COLLAB_REQ_OK = 2;
	public static Byte DELEGATE_NOW = 3;
	public static Byte DELEGATE_SELFOWNED_SILLY = 4;

	public Boolean bBADGARDEN = false;
	
	public static Byte GARDEN_PARAMS_RESTRICT_NOT_SET = 0;
	public static Byte GARDEN_PARAMS_RESTRICT_ON = 1;
	public static Byte GARDEN_PARAMS_RESTRICT_OFF = 2;
	
	public Byte GARDEN_PARAMS = GARDEN_PARAMS_RESTRICT_NOT_SET; 
	
	public List<Long> extra_garden_relns = new ArrayList<>();
	
	/** Any restricted type reln set */
	public Boolean hasRelnRights = false;

	public Boolean bANDY = false;
	
	public Govenors govs = new Govenors();
	
	
	public static List<Long> collabRespRelns = new ArrayList<Long>( 
			Arrays.asList( 
					Consts.NID_ACCEPT_RELON_ONLY,
					Consts.NID_REJECT_RELON_ONLY,
					Consts.NID_ACCEPT_COLLAB_HANAI,
					Consts.NID_REJECT_COLLAB_HANAI,
					Consts.NID_ACCEPT_COLLAB_HANAI_ALL
			)
	);
	
	
	
	
	public static List<Long> anjInviteRespRelns = new ArrayList<Long>( 
			Arrays.asList( 
					Consts.NID_ACCEPT_ANJ_INVITE,
					Consts.NID_REJECT_ANJ_INVITE
			)
	);
	
	public static Boolean validCollabResponseReln(Long reln) {
		if (collabRespRelns.contains(reln)) {
			return true;
		}
		
		return false;
	}
	
	public static Boolean validAnjInviteResponseReln(Long reln) {
		if (anjInviteRespRelns.contains(reln)) {
			return true;
		}
		
		return false;
	}
	
	
	
	
	public static Long NID_DR = Conversions.getSignedLong("7776042304763512185");
	
	public static Long NID_DR_ANDY_SUPER_CLASS = Conversions.getSignedLong("7776049367153763537");
	/* super instances */
	public static Long NID_DR_SUPER_INSTS = Conversions.getSignedLong("7776120177414977781");	
	
	
	public static Long NID_DR_ANDY_SUPER_ALL = Conversions.getSignedLong("7776131279600795401");	
	
	public static Long NID_DR_ANDY_DEFN = Conversions.getSignedLong("7776053324438397729");
	
	public static Long NID_DR_ANDY_HANAI_IN = Conversions.getSignedLong("7776131985740735420");
		
	public static Long NID_DR_SUPER_SUPER = Conversions.getSignedLong("7779079235159468841");
	
	public static Long NID_DR_PERMITTED_NID = Conversions.getSignedLong("7771471428900947007");
	
	
	public static List<Long> NID_DRs = new ArrayList<Long>(
			Arrays.asList(
					NID_DR_ANDY_SUPER_CLASS, 
					NID_DR_ANDY_DEFN,
					NID_DR_ANDY_SUPER_ALL,
					NID_DR_SUPER_SUPER,
					NID_DR_SUPER_INSTS,
					NID_DR_ANDY_HANAI_IN,
					NID_DR_PERMITTED_NID
					)
			);
	
	public static List<Long> NID_CLASS_DRs = new ArrayList<Long>(
			Arrays.asList(
					NID_DR_ANDY_SUPER_CLASS, 
					NID_DR_ANDY_DEFN,
					NID_DR_ANDY_SUPER_ALL,
					NID_DR_SUPER_SUPER,
					NID_DR_SUPER_INSTS,
					NID_DR_ANDY_HANAI_IN
					)
			);
		
	
	public static Long NID_GARDEN_RELNOK_NID = Conversions.getSignedLong("7777831065415748606");
	
	public static Boolean isHanaiParent(Long parent_nid, Long identity_nid) {
		
		if (parent_nid == null) { return false; }
		if (identity_nid == null) { return false; }
			
		/* Find a hanai parent */
		
		ArrayList<Long> hanai_relns = new ArrayList<Long>();
		hanai_relns.add(TheGovenor.NID_DR_ANDY_HANAI_IN);
		// if that's all we've got
		hanai_relns.add(TheGovenor.NID_DR_SUPER_SUPER);
		
		
		Collection<NarrRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx-> {
		
		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)			
			.where(Narr.NARR.FROM_NID.eq(parent_nid))
			.and(Narr.NARR.RELN.in(hanai_relns))
			.and(Narr.NARR.TO_A.eq(identity_nid));
		return request.fetch();	
		});
		
		if (dbRecords.size() > 0) {return true; }
		
		return false;		
	}

	public static ArrayList<Long> getSuperSupers(Long target_nid) {

		/* Find the super super admins of the target */
		
		Collection<NarrRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx-> {
		
		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)			
			.where(Narr.NARR.FROM_NID.eq(target_nid))
			.and(Narr.NARR.TO_TYPE.eq(Byte.valueOf((byte) 1)))
			.and(Narr.NARR.RELN.in(new Long[] { TheGovenor.NID_DR_SUPER_SUPER }));
			
		return request.fetch();	
		});
		
		ArrayList<Long> superSuperNids = new ArrayList<Long>();
		
		if (dbRecords.size() > 0) {
			for (NarrRecord r : dbRecords) {
				Long nid = r.getToA();
				
				if (!superSuperNids.contains(nid)) {
					superSuperNids.add(nid);
				}
				
				
			}
		}
		
		return superSuperNids;
	}
	
	public static void addInANNES(ArrayList<Long> superSuperNids) {
		
		if (!superSuperNids.contains(Consts.NID_ANNE)) {
			superSuperNids.add(Consts.NID_ANNE);
		}
			
		if (!superSuperNids.contains(Consts.NID_ANNE_ADMIN)) {
			superSuperNids.add(Consts.NID_ANNE_ADMIN);
		}

		if (!superSuperNids.contains(Consts.NID_ANNE_ADMIN_BACKUP)) {
			superSuperNids.add(Consts.NID_ANNE_ADMIN_BACKUP);
		}
		
		
		
	}


	
	public static Boolean isHanaiTarget(Long target_nid, Long identity_nid) {
		
		if (target_nid == null) { return false; }
		if (identity_nid == null) { return false; }
			
		/* Find a hanai on the target */
		
		ArrayList<Long> hanai_relns = new ArrayList<Long>();
		hanai_relns.add(NID_DR_ANDY_HANAI_IN);
		hanai_relns.add(NID_DR_SUPER_SUPER);
		
		Collection<NarrRecord> dbRecords = null;
		dbRecords = Db.useDSLContext(ctx-> {
		
		SelectConditionStep<NarrRecord> request = ctx.selectFrom(Narr.NARR)			
			.where(Narr.NARR.FROM_NID.eq(target_nid))
			.and(Narr.NARR.RELN.in(hanai_relns))
			.and(Narr.NARR.TO_A.eq(identity_nid));
		
		return request.fetch();
		});
		
		if (dbRecords.size() > 0) {return true; }
		
		return false;
		
	}
	
	public TheGovenor(Long target_nid, Long request_reln, Long collaborator) {
		/*
		 * Valid DRs can be DR Super Class, DR Andy, DR Super All,
		 * DR Super Super
		 */
		
		this.target_nid = target_nid;
		this.request_reln = request_reln;
		long identity_nid = collaborator;
	
		NeuronsRecord NOBJ = NEURONCACHE.getNeuron(target_nid);
		
		if (null != NOBJ) {

			parent_nid = NOBJ.getBe();
			ntype = NOBJ.getNtype();
			owned_by_nid = NOBJ.getOwnedBy();
		
		
		if (collaborator.equals(owned_by_nid)) { 
			
			action = DELEGATE_SELFOWNED_SILLY;
			bSELFOWNED = true; 
			/** an owner has rights over everything, no point delving into levels of rights. */
			return; 
		}
		
		if (Consts.isANNE(owned_by_nid)) {
			
			// allows super users to manage all annes systems neurons
			
			action = DELEGATE_SELFOWNED_SILLY;
			bSELFOWNED = true; 
			/** an owner has rights over everything, no point delving into levels of rights. */
			return; 
			
			
		}
		Collection<NarrRecord> all_relons = new ArrayList<>();
		// not editable, editable and private editable relons
		final Byte[] types = new Byte[] { (byte) 0, (byte) 1, (byte) 6 }; 

		// need parent to check for HANAI relons
		
		if (parent_nid == null) {
			// no parent: relons of the target itself
			all_relons = DBHelper.getRelonsByFromType(target_nid, types);
			
		} else {
			
			List<Long> froms = Db.useDSLContext(ctx -> {
				return BEMCHASE.getOrMakeBEM(ctx, target_nid, true);
			});
			
			if (froms.size() > 0) {
				all_relons = Db.useDSLContext(ctx -> {return DBHelper.getRelonsByFromsSchemas(ctx, froms, types); } );				
			}
			
		}

		
		System.out.println("all relons:" + all_relons.size());
		for (NarrRecord r : all_relons) {
			
			long from_nid = r.getFromNid();
			long reln = r.getReln();
			byte type = r.getType();
			byte to_type = r.getToType();
			String text = r.getText();
			
			System.out.println("from nid:" + from_nid + "debug " + text);
			
			
			// catch name here
			if ((type == 1) && (reln == Consts.NID_NAME) && (from_nid == this.target_nid)) {
				this._targetName = r.getToS();
				
			}
			
			if (to_type != 1) { continue; }
			
			Long TO_NID = r.getToA();
			if (TO_NID == null) {continue;}
			
			long to_nid = TO_NID;
			
			
		
			Long owned_by_rights = r.getOwnedBy(); 
			
			if (type == 6) {
				
				// Assign rights to a user via split clumps.
				
				if (reln == NID_DR) {
					
					Long clump_nid = to_nid;
					
					NeuronClump clump = NeuronClump.getClump(clump_nid);
					
					if (!clump.validateEquals(NeuronClump.NID_ROLE_ACTION, NID_DR_PERMITTED_NID)) {
						logger.debug("(TheGovenor) wrong action target:" + target_nid + " request:" + request_reln + " user:" + collaborator);
						// not handled
						continue;
					}
					
					List<Long> params = clump.extractRoleNids(NeuronClump.NID_ROLE_THEME_THING);
					
					if (params.size() == 0) { continue; }
					
					List<Long> user_nids = clump.extractRoleNids(NeuronClump.NID_AFFECTED_THING);
					
					for (int u = 0; u < user_nids.size(); u++) {
						Govenor gov = govs.makeOrGetUniqueAndy(this.target_nid, user_nids.get(u));
						
						for (Long param : params) {
							// rights take priority at this point.
							hasRelnRights = true;
							gov.addDelgatableReln(param);
							
						}
						
					}
					
				}
				
			}
			
			// want to know if user has rights to any given reln and granular-ness
			if (type == 0) {				
				
				if (reln == NID_DR_ANDY_DEFN) {
				
					if (from_nid != this.target_nid) { continue; }
						
					govs.addAndy(this.target_nid, reln, to_nid);
																		
					if (to_nid == collaborator) {
						bANDY = true;
					}
					continue;
					
				} else if (reln == NID_DR_ANDY_SUPER_ALL) {
					
					if (!owned_by_rights.equals(owned_by_nid)) { continue; }
					
					govs.addAndy(this.target_nid, reln, to_nid);
					
					
					if (to_nid == collaborator) {
						bANDY = true;
					}
					continue;
					
					
					
				} else if (reln == NID_DR_SUPER_SUPER) {
				
					if (!owned_by_rights.equals(owned_by_nid)) { continue; }
					
					govs.addAndy(this.target_nid, reln, to_nid);
					
					if (to_nid == collaborator) {
						bANDY = true;
					}
					
					
					if (from_nid == this.target_nid || from_nid == parent_nid) {
						
						/* Super super is also a HANAI */
						govs.addHanai(this.target_nid, to_nid);
						
					}	
					continue;
					
				} else if ( (ntype == 0) && (reln == NID_DR_ANDY_SUPER_CLASS) ) {
						
					/* This permits the class to create a super relon to another class
					 * which is kinda a pyramid scheme
					 */
					
					if (!owned_by_rights.equals(owned_by_nid)) { continue; }
										
					govs.addAndy(this.target_nid, reln, to_nid);
					
					if (to_nid == collaborator) {
						bANDY = true;
					}
					continue;
					
					
						
					
					
				} else if (ntype == 1) {	
				
					if (reln == NID_DR_SUPER_INSTS) {
						
						if (!owned_by_rights.equals(owned_by_nid)) { continue; }
						
						govs.addAndy(this.target_nid, reln, to_nid);
						
						if (to_nid == collaborator) {
							bANDY = true;
						}
						continue;
						
						
						
					} else if (reln == NID_DR_ANDY_HANAI_IN) {	
						
						if (from_nid == this.target_nid || from_nid == parent_nid) {							
							govs.addHanai(this.target_nid, to_nid);						
						}	
						continue;
						
					}
					
					
				}
				
								
				
				
										
				
 				if (reln == Consts.NID_GARDENTYPE) {
					// 1 garden only, a garden type on the target itself wins over inherited ones
					
					if (garden_type != 0) {
						
						if (from_nid == this.target_nid) {
											
							garden_type = to_nid; 
							garden_val_from_audit = from_nid; 
						
						}
						// otherwise skip item.
						
					} else {
						
						garden_type = to_nid; 
						garden_val_from_audit = from_nid;
						
					}
					
				} else if (reln == Consts.NID_LET_WV) {
					/** 
					LET_WV: responsible to LET in specific nodes when other nodes are on DENY_WV lists, 
						 OR can mean "whitelist" them when COMMUNAL
					 */
					let.add(to_nid);
						 
				} else if (reln == Consts.NID_DENY_WV) {
					
					deny.add(to_nid);
				}
				
				else if (reln == NID_GARDEN_RELNOK_NID) {
					
					extra_garden_relns.add(to_nid);
				} else {
					
					// if this is a user target passed in
					if ((to_nid == identity_nid) && NID_DRs.contains(reln)) {
						
						if ((target_nid == from_nid) && (!owned_by_rights.equals(owned_by_nid))
							) {
							// the DR is on this item itself, so its owner is the direct
							// owner of the rights for this identity
							owner_nid = owned_by_rights;
								
						}
					}
					

				}
				
			
			
				
			}	// ends not editable type
			
		}
	
				
		
		if (garden_type == 0) {
			
			// No garden: only the reln params, and for an ANDY user its delegatable relns, restrict the request
			
			Boolean paramTestPass = paramsCheck();
			
			// If we have any reln here, 
			// is it permitted for user
			if (paramTestPass) {
				if (bANDY && delegateParamsCheck(collaborator)) {
					action = DELEGATE_NOW;
				} else {
					action = COLLAB_REQ_OK;
				}
			} else {
				action = COLLAB_REQ_NO_COLLAB_RIGHTS;
			}
			
			
			return;
			
		}
		
		
		
		if (garden_type == Consts.NID_GT_COMMUNAL) {
			
			if (deny.size() > 0) {
				
				/* are we in it's garden ? */
				if (deny.indexOf(identity_nid) != -1) {
					// skip attempt, and reject now.
					action = COLLAB_REQ_AUTOREJECT;
					logger.info("nid " + target_nid + " INVALID: garden type communual, user in deny list.");
					return;
					
				}
				
			}
			
			// not in the deny list, proceed
			logger.trace("garden type communual, user not in deny list.");
			
			Boolean paramTestPass = paramsCheck();
			
			// If we have any reln here, 
			// is it permitted for user
			
			if (paramTestPass) {
				if (bANDY) {
					action = DELEGATE_NOW;
				} else {
					action = COLLAB_REQ_OK;
				}
			} else {
				action = COLLAB_REQ_NO_COLLAB_RIGHTS;
			}
			
			
		} else if (garden_type == Consts.NID_GT_OWNER_COLLAB) {
			
			if (let.size() > 0) {
				
				/* are we in it's garden ? */
				if (let.indexOf(identity_nid) == -1) {
					// skip attempt, and reject now.
					action = COLLAB_REQ_NO_COLLAB_RIGHTS;
					logger.info("nid " + target_nid + " INVALID: garden type owner collab, user not in let list.");
					return;
				}
								
			}
			
			Boolean paramTestPass = paramsCheck();
			
			// If we have any reln here, 
			// is it permitted for user
			
			if (paramTestPass) {
				if (bANDY) {
					action = DELEGATE_NOW;
				} else {
					action = COLLAB_REQ_OK;
				}
			} else {
				action = COLLAB_REQ_NO_COLLAB_RIGHTS;
			}			
			
			
		} else if (garden_type == Consts.NID_GT_OWNER_ONLY) {
			
			action = COLLAB_REQ_AUTOREJECT;
			logger.info("nid " + target_nid + " INVALID: garden type owner only, no collab");
			return;
			
		} else {
			
			logger.warn("nid " + target_nid + " unhandled garden type");
			bBADGARDEN = true; // need to kick this up the chain
			return;
			
		}
		
		if (action >= DELEGATE_NOW) {
			
			Boolean paramTestPass = delegateParamsCheck(collaborator);
			
			// If we have any DR reln set here for an ANDY user, 
			// is it permitted for user to delegate this reln
			
			if (paramTestPass) {
				action = DELEGATE_NOW;
			} else {
				action = COLLAB_REQ_OK;
			}
		
			
		}
		}
	
	}
	
	public Boolean delegateParamsCheck(Long user_nid) {

		if (hasRelnRights) {
			/* Basically DRs that are single nid based */
			
			
			if (govs.testUserRightsToReln(user_nid, request_reln)) {
				return true;
			}
						
			logger.info("INVALID: requested reln is NOT in delegatable reln list");
			return false;
			
		} else { // a class or any normal reln
			return true;
		}
		
	}
	
	
	public Boolean paramsCheck() {
		
		if (extra_garden_relns.size() > 0) {	
			
			logger.trace("specific reln(s) exist");
			if (extra_garden_relns.contains(request_reln)) {
			
				return true;
			
			}
			
			logger.info("INVALID: requested reln IN specific reln list");			
			return false;			
			
		}
		return true;	// no specific relns set, so return true;		
		
	}
	

	
	public static Boolean auditChildRelonRequestAPI(Long target_nid, Long request_reln, Long senderNid, String to) {
		
		if (!DBHelper.auditOwns(target_nid, senderNid, "auditChildRelonRequestAPI")) {			return false;		}		
		return true;	
	}

	public static Boolean auditChildRelonRequestVALIDATE(Long target_nid, Long request_reln, Long senderNid, String to, Boolean GRACEOK, NeuronsRecord from_nr, int h) {
		// Sender must be ANNE on an ANNE (or unowned) neuron, the chainer sponsor, the owner,
		// or within the hanai grace window of the previous owner
		
		if (Consts.isANNE(senderNid)) {
			
			boolean anne_neuron = true;
			
			if (from_nr.getOwnedBy() != null) {
				if (!Consts.isANNE(from_nr.getOwnedBy())) {
					anne_neuron = false;
				}
			}
			
			if (anne_neuron) {	
				return true;					
			}

		}	
		// Chainer sponsor connectivity
		if (request_reln.equals(Consts2.NID_SELL_PRICE) 
				&& (Consts2.NID_NUME.equals(from_nr.getBe()) || Consts2.NID_NUMESTONE.equals(from_nr.getBe()))
				&& from_nr.getOrigin() == 7 
				&& from_nr.getSponsoredBy().equals(senderNid)) {			
			return true;
		}		
		
		if (from_nr.getBe() != null && from_nr.getBe().equals(Consts2.NID_NUMESTONE)
				&& request_reln.equals(Consts2.NID_LOCK_NUME)
				&& from_nr.getOrigin() == 7 
				&& from_nr.getSponsoredBy().equals(senderNid)) {			
			return true;
		}			
			
		// owner audit
		if ((from_nr.getOwnedBy() != null) && (from_nr.getOwnedBy().longValue() == senderNid.longValue())) {
			
			
			return true;		// owner always has permission to attach to anything
			
		} else {
			
			if (!GRACEOK) { return false; }
			
			// Not owner, check the previous owner's hanai grace window
			NeuronsRecord n1 = DBHelper.getNeuron(target_nid);
			
			return ANNEValidation.hanaiGracePrevOwnerWindow(n1, target_nid, senderNid);			
			
		}
		

	}
	
	public static Boolean validCollabRespAction(Long admin_nid, Long nid_action_taken, Long target_neuron_nid, Long target_reln_nid ) {
		
		TheGovenor govenor = new TheGovenor(target_neuron_nid, target_reln_nid, admin_nid);
		
		return govenor.legitAction();
		
	}
	
	public static Boolean isMergerAdmin(Long admin_nid, Long asset_nid) {
		
		if (Consts.master.contains(admin_nid)) {		
			// ANNEs always master permissioned
			return true;			
		}
		
		// else look for a super super relon on the asset's parent
		
		NeuronsRecord fromNOBJ = DBHelper.getNeuron(asset_nid);
		
		ArrayList<Long> superSuperNids = getSuperSupers(fromNOBJ.getBe());
		if (superSuperNids.contains(admin_nid)) {
			return true;				
		}
		
		return false;
	}
	
	public static Boolean isMergerAdminC3(Long admin_nid) {
		
		if (Consts.master.contains(admin_nid)) {		
			// ANNES always master permissioned
			return true;

		}
		
		return false;
	}
	
	
	/**
	 * 
	 * Returns whether an identity_nid is in relevant collab role to current valid garden type.<br>
	 @return true if self owned or the action is a delegation. 
	 */
	public Boolean legitAction () {
		
		if (this.bSELFOWNED) { return true; }
		
		if (action >= DELEGATE_NOW) {
			return true;
		}
		
		return false;
	}
	
	/** Reflect validity of garden action */
	public static TheGovenor governChildRelonReq (org.jooq.DSLContext ctx, Long target_nid, Long request_reln, Long identity_nid) {
		
		TheGovenor govenor = new TheGovenor(target_nid, request_reln, identity_nid);
		
		if (govenor.action == DELEGATE_SELFOWNED_SILLY) {
			return govenor;
		}
		
		return govenor;		

	}
	/**
	 * Find the governing admin type rights for NEURON <br>
	 * For situation it is non-obvious if the user has mod controls (let/deny etc.)
	 * so we browse the graph to visit each relon.
	 */
	public static TheGovenor governChildRelonReq (Long target_nid, Long request_reln, Long identity_nid) {
		
		TheGovenor govenor = new TheGovenor(target_nid, request_reln, identity_nid);
		
		if (govenor.action == DELEGATE_SELFOWNED_SILLY) {
			return govenor;
		}
		
		return govenor;		
		
		

	}
	
	public static TheGovenor governChildRelonReq2 (Long target_nid, Long request_reln, Long identity_nid) {
		
		TheGovenor govenor = new TheGovenor(target_nid, request_reln, identity_nid);
		
		if (govenor.action == DELEGATE_SELFOWNED_SILLY) {
			return govenor;
		}

		return govenor;

	}
	
	public static Boolean isCollabDimension(byte type) {
		
		if (type == 0) {
			return true;
		}

		if (type == 1) {
			return true;
		}
		
			
		if (type == 2) {
			return true;
		}
		
		if (type == 3) {
			return true;
		}

		if (type == 9) {
			return true;
		}

		if (type == 6) {
			return true;
		}
		
		if (type == 8) {
			return true;
		}
		
		return false;
	}

	

	public String getTargetName() {
		return this._targetName;
	}
	
	public List<Long> getNidsWithAndyRights(Long reln_nid) {
		
		if (hasRelnRights) {
			/* granular rights here */
			return govs.getNidsWithAndyRightsToReln(reln_nid);
		} else {
			return govs.getNidsWithAndyRights();
		}
		
	}
	
	public List<Long> getNidsWithAndyANDHanaiRights(Long reln_nid, NeuronsRecord toNeuron) {
		
		if (hasRelnRights) {
			/* granular rights here */
			return govs.getNidsWithHanaiAndAndyRightsToReln(reln_nid, toNeuron);
		} else {
			return govs.getNidsWithHanaiAndAndyRights(toNeuron);
		}
		
	}
	public static String auditDelegationClump(Long senderNid, Long delegation_clump_nid) {
		
		return "";
		
	}

	/**
	 * Check validity of provided parameters for a rights grant
	 * 
	 * Verifies if valid parameters plus if sender is owner or super admin of the neuron
	 * @return an error message, or empty when valid
	 */
	public static String auditRightsGrant(Long senderNid, Byte type, Long neuron_nid, Long rights_reln_nid, Byte to_type, Long new_admin_nid) {
		
		NeuronsRecord nr = DBHelper.getNeuron(neuron_nid);
		
		if (nr != null) {
			if (nr.getFreeze() == 1) {
				return "neuron is frozen";
			}
			
		} else {
			return "no neuron????? Can't grant rights to a non-known nid " + neuron_nid;
		}

		Long owner_audit = nr.getOwnedBy();
		
		if (owner_audit == null || owner_audit.longValue() != senderNid.longValue()) {
			
			Boolean bISSUPER = TheGovenor.isSuper(senderNid, neuron_nid);				
			
			if (!bISSUPER) {				
				return "Only the owner or a super admin of the neuron can set admin rights.";
			} else {
				
				logger.trace(senderNid.toString() + " is a super user for " + neuron_nid.toString());
				
			}
			
		}
		
		Byte neuron_type = nr.getNtype();
		
		if (neuron_type == 0) {
			
			if (!NID_CLASS_DRs.contains(rights_reln_nid)) {
				return "invalid admin rights relon";
			}
			
			
			
		} else if (neuron_type == 1) {
			// rights creep
			if (!NID_CLASS_DRs.contains(rights_reln_nid)) {
				return "invalid admin rights relon";
			}
			
			if (rights_reln_nid.longValue() == NID_DR_ANDY_SUPER_CLASS) {
				return "instance neurons can't assign ANDY SUPER CLASS";
			}
			
			if (rights_reln_nid.longValue() == NID_DR_ANDY_SUPER_ALL) {
				return "instance neurons can't assign ANDY SUPER ALL";
			}

			if (rights_reln_nid.longValue() == NID_DR_SUPER_SUPER) {
				return "instance neurons can't assign SUPER SUPER rights";
			}
			
			
			
		} else {		
			return "Neuron type must be set of the neuron granting rights";
		}

 
		return "";
	}

	public static Boolean isSuper(DSLContext ctx, Long senderNid, Long neuron_nid) {
		List<Long> froms = BEMCHASE.getOrMakeBEM(ctx, neuron_nid, true);
		
		
		final Byte[] types = new Byte[] { (byte) 0 };
		List<Long> rights = new ArrayList<Long>();
		rights.add(NID_DR_ANDY_SUPER_ALL);
		rights.add(NID_DR_SUPER_SUPER);
		
		Collection<NarrRecord> outs = DBHelper.getAdminRelonFroms(ctx, froms, rights);
		
		return hasRelonTo(outs, senderNid);
		
	}
	
	public static Boolean isSuper(Long senderNid, Long neuron_nid) {
		List<Long> froms = BEMCHASE.getOrMakeBEM_SOLO( neuron_nid, true);
		
		
		final Byte[] types = new Byte[] { (byte) 0 };
		List<Long> rights = new ArrayList<Long>();
		rights.add(NID_DR_ANDY_SUPER_ALL);
		rights.add(NID_DR_SUPER_SUPER);
		
		Collection<NarrRecord> outs = DBHelper.getAdminRelonFroms(froms, rights);
		
		return hasRelonTo(outs, senderNid);
		
	}
	
	private static Boolean hasRelonTo(Collection<NarrRecord> relons, Long nid) {
		if (relons == null || nid == null) { return false; }
		for (NarrRecord r : relons) {
			if (nid.equals(r.getToA())) {
				return true;
			}
		}
		return false;
	}
	

}
