/*
 * The English words of the inception graph that the loaders link to (reached as ECS.GL.ENG): the
 * verbs used as clump actions, the verb-form value for past tense, and two classes used as alt BEs
 * (depopulation, slang), whose ids the loaders read as strings. EarlyConcepts makes one instance
 * while it builds the graph.
 */
package anne.neurons.loaders;

import anne.utils.Consts;

import org.jooq.DSLContext;

public class English {

	public Long toVisit;
	public Long toPay;
	public Long toFly;
	public Long _foundedNid;
	public Long _fundedNid;
	public Long eng_vb_v2;
	public String _depopper;
	public String eng_slang;

	/**
	 * Makes the English words under the given verb-form reln; every word is tagged English.
	 */
	English(DSLContext ctx, EarlyConcepts ECS, Long vb_form) {
		Long verb = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "verb", Consts.NID_EC_ACTION, null, null);
		eng_vb_v2 = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "past tense", vb_form, null, null);
		toVisit = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "to visit", verb, null, null);
		toPay = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "to pay", verb, null, null);
		toFly = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "to fly", verb, null, null);
		Long toFound = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "to found", verb, null, null);
		_foundedNid = pastTense(ctx, toFound, "founded", vb_form);
		Long toFund = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "to fund", verb, null, null);
		_fundedNid = pastTense(ctx, toFund, "funded", vb_form);
		Long depopper = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "depopulation", ECS.ec_nonliving, null, null);
		_depopper = String.valueOf(depopper);
		Long slang = DefaultNeuronLoad.makeKeylessEngClass(ctx, ECS, "slang", ECS.ec_language, null, null);
		eng_slang = String.valueOf(slang);
	}

	// as DefaultNeuronLoad.makePastTense, which needs ECS.GL.ENG to be set already
	private Long pastTense(DSLContext ctx, Long present, String past, Long vb_form) {
		Long pastNid = EarlyConcepts.pkn(ctx, past, Consts.NID_CLASS, present, Consts.NID_ANNE);
		ldr(ctx, (byte) 1, pastNid, vb_form, eng_vb_v2);
		return pastNid;
	}

	/** Loads one inception relon, the same as EarlyConcepts.ldr. */
	public static void ldr(DSLContext ctx, byte type, Long from, Long reln, Long to_a) {
		DefaultNeuronLoad.loadDefaultRelon(ctx, type, from, reln, to_a);
	}
}
