/*
 * Holds the ACQL concept nids and, in onetimeACQL_load, hands them to EarlyConcepts in two passes:
 * pln once per concept with its name, nid, Consts.NID_CLASS and a parent, then ldr calls that lay
 * out four function bodies. Base concepts name ECS.__SYSBRAIN as parent, while isEqual, getName,
 * reverse and getCharAtPos name ACQL_EXTERNAL_FUNCT. Each body is a run of ldr calls owned by one
 * function nid, pairing ECS._n0, ECS._n1 and onward with the concept used at that point. The
 * caller supplies the EarlyConcepts instance and the DSLContext passed to every call.
 */
package anne.neurons;

import anne.neurons.loaders.EarlyConcepts;
import anne.utils.Consts;
import anne.utils.Conversions;

import org.jooq.DSLContext;

// THIS CLASS DEFINES THE CONCEPTS OF ACQL
public class ACQL {
/**
 * These three are passed to pln with ECS.__SYSBRAIN as parent; of them only ACQL_EXTERNAL_FUNCT is
 * later named as a parent, by the four functions.
 */
public static Long ACQL_FUNCT = Conversions.getSignedLong(""); 
public static Long ACQL_EXTERNAL_FUNCT = Conversions.getSignedLong(""); 
public static Long ACQL_INTERNAL_FUNCT = Conversions.getSignedLong("");
/**
 * Of the command concepts, the function bodies built here use only CMD_SETPARAM, CMD_FIRE_BRIDGE
 * and CMD_RETURN_VALUE.
 */
public static Long ACQL_CMD_FIRE_BRIDGE = Conversions.getSignedLong(""); 
public static Long ACQL_CMD_SETPARAM = Conversions.getSignedLong(""); 
public static Long ACQL_CMD_SETPARAM_WITH_RETURN = Conversions.getSignedLong("");
public static Long ACQL_CMD_SETPARAM_WITH_VALUE = Conversions.getSignedLong("");
public static Long ACQL_CMD_RETURN_LAST_PARAM = Conversions.getSignedLong("");
public static Long ACQL_CMD_RETURN_VALUE = Conversions.getSignedLong("");
/**
 * Passed to pln under the lowercase names ACQL::p1 to ACQL::p12; the bodies built here refer only
 * to P1 and P2.
 */
public static Long ACQL_P1 = Conversions.getSignedLong("");
public static Long ACQL_P2 = Conversions.getSignedLong("");
public static Long ACQL_P3 = Conversions.getSignedLong("");
public static Long ACQL_P4 = Conversions.getSignedLong("");
public static Long ACQL_P5 = Conversions.getSignedLong("");
public static Long ACQL_P6 = Conversions.getSignedLong("");
public static Long ACQL_P7 = Conversions.getSignedLong("");
public static Long ACQL_P8 = Conversions.getSignedLong("");
public static Long ACQL_P9 = Conversions.getSignedLong("");
public static Long ACQL_P10 = Conversions.getSignedLong("");
public static Long ACQL_P11 = Conversions.getSignedLong("");
public static Long ACQL_P12 = Conversions.getSignedLong("");
/**
 * nidInput opens the getName and reverse bodies, strInput opens both isEqual steps and the first
 * getCharAtPos step, and intInput opens the second getCharAtPos step.
 */
public static Long ACQL_nidInput = Conversions.getSignedLong("");
public static Long ACQL_strInput = Conversions.getSignedLong("");
public static Long ACQL_intInput = Conversions.getSignedLong("");
/**
 * Each function nid is passed to pln as a class and then used as the owner of its own run of ldr
 * calls.
 */
public static Long ACQL_FUNCT_isEqual = Conversions.getSignedLong("");
public static Long ACQL_FUNCT_getName = Conversions.getSignedLong("");
public static Long ACQL_FUNCT_reverse = Conversions.getSignedLong(""); 
public static Long ACQL_FUNCT_getCharAtPos = Conversions.getSignedLong("");

/**
 * The four functions go to pln after ACQL::EXTERNAL_FUNCT, which they name as parent, and before
 * any ldr call uses them as owner. Every ldr call here passes the same (byte) 8 as its first
 * argument.
 */
public static void onetimeACQL_load(EarlyConcepts ECS, DSLContext ctx) {
	// ACQL_FUNCT
	EarlyConcepts.pln(ctx,"ACQL::FUNCT", ACQL_FUNCT, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_EXTERNAL_FUNCT
	EarlyConcepts.pln(ctx,"ACQL::EXTERNAL_FUNCT", ACQL_EXTERNAL_FUNCT, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_INTERNAL_FUNCT
	EarlyConcepts.pln(ctx,"ACQL::INTERNAL_FUNCT", ACQL_INTERNAL_FUNCT, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_CMD_FIRE_BRIDGE
	EarlyConcepts.pln(ctx,"ACQL::CMD_FIRE_BRIDGE", ACQL_CMD_FIRE_BRIDGE, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_CMD_SETPARAM
	EarlyConcepts.pln(ctx,"ACQL::CMD_SETPARAM", ACQL_CMD_SETPARAM, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_CMD_SETPARAM_WITH_RETURN
	EarlyConcepts.pln(ctx,"ACQL::CMD_SETPARAM_WITH_RETURN", ACQL_CMD_SETPARAM_WITH_RETURN, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_CMD_SETPARAM_WITH_VALUE
	EarlyConcepts.pln(ctx,"ACQL::CMD_SETPARAM_WITH_VALUE", ACQL_CMD_SETPARAM_WITH_VALUE, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_CMD_RETURN_LAST_PARAM
	EarlyConcepts.pln(ctx,"ACQL::CMD_RETURN_LAST_PARAM", ACQL_CMD_RETURN_LAST_PARAM, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_CMD_RETURN_VALUE
	EarlyConcepts.pln(ctx,"ACQL::CMD_RETURN_VALUE", ACQL_CMD_RETURN_VALUE, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P1
	EarlyConcepts.pln(ctx,"ACQL::p1", ACQL_P1, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P2
	EarlyConcepts.pln(ctx,"ACQL::p2", ACQL_P2, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P3
	EarlyConcepts.pln(ctx,"ACQL::p3", ACQL_P3, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P4
	EarlyConcepts.pln(ctx,"ACQL::p4", ACQL_P4, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P5
	EarlyConcepts.pln(ctx,"ACQL::p5", ACQL_P5, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P6
	EarlyConcepts.pln(ctx,"ACQL::p6", ACQL_P6, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P7
	EarlyConcepts.pln(ctx,"ACQL::p7", ACQL_P7, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P8
	EarlyConcepts.pln(ctx,"ACQL::p8", ACQL_P8, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P9
	EarlyConcepts.pln(ctx,"ACQL::p9", ACQL_P9, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P10
	EarlyConcepts.pln(ctx,"ACQL::p10", ACQL_P10, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P11
	EarlyConcepts.pln(ctx,"ACQL::p11", ACQL_P11, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_P12
	EarlyConcepts.pln(ctx,"ACQL::p12", ACQL_P12, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_nidInput
	EarlyConcepts.pln(ctx,"ACQL::nidInput", ACQL_nidInput, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_strInput
	EarlyConcepts.pln(ctx,"ACQL::strInput", ACQL_strInput, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	// ACQL_intInput
	EarlyConcepts.pln(ctx,"ACQL::intInput", ACQL_intInput, Consts.NID_CLASS, ECS.__SYSBRAIN,"");
	
	// FUNCTS
	EarlyConcepts.pln(ctx,"ACQL::isEqual", ACQL_FUNCT_isEqual, Consts.NID_CLASS, ACQL_EXTERNAL_FUNCT,"");
	// Passed to pln the same way as isEqual, with ACQL_EXTERNAL_FUNCT as parent.
	EarlyConcepts.pln(ctx,"ACQL::getName", ACQL_FUNCT_getName, Consts.NID_CLASS, ACQL_EXTERNAL_FUNCT,"");
	EarlyConcepts.pln(ctx,"ACQL::reverse", ACQL_FUNCT_reverse, Consts.NID_CLASS, ACQL_EXTERNAL_FUNCT,"");
	EarlyConcepts.pln(ctx,"ACQL::getCharAtPos", ACQL_FUNCT_getCharAtPos, Consts.NID_CLASS, ACQL_EXTERNAL_FUNCT,"");
	
	// isEqual LOGIC
	// ACQL::strInput ACQL::CMD_SETPARAM ACQL::p1 -> ACQL::strInput - ACQL::CMD_SETPARAM - ACQL::p2 -> ACQL::CMD_FIRE_BRIDGE - ACQL::CMD_RETURN_VALUE
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n0, ACQL_strInput);
	// isEqual uses ECS._n0 through ECS._n7 in turn: three per argument and two to close, eight
	// links for a two-argument body.
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n1, ACQL_CMD_SETPARAM);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n2, ACQL_P1);
	// DEF step 1 ->  ACQL::strInput ACQL::CMD_SETPARAM ACQL::p1
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n3, ACQL_strInput);
	// The second argument repeats strInput and CMD_SETPARAM but ends at P2, so the two string
	// inputs reach different parameters.
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n4, ACQL_CMD_SETPARAM);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n5, ACQL_P2);
	// DEF step 2 -> ACQL::strInput - ACQL::CMD_SETPARAM - ACQL::p2
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n6, ACQL_CMD_FIRE_BRIDGE);
	// All four bodies end with the same pair, CMD_FIRE_BRIDGE and then CMD_RETURN_VALUE.
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_isEqual, ECS._n7, ACQL_CMD_RETURN_VALUE);
	// DEF LOGIC LINK -> ACQL::CMD_FIRE_BRIDGE - ACQL::CMD_RETURN_VALUE
	
	// getName LOGIC
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getName, ECS._n0, ACQL_nidInput);
	// getName takes a single nid argument, so its body is one three-link step to P1 plus the
	// closing pair, ending at ECS._n4.
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getName, ECS._n1, ACQL_CMD_SETPARAM);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getName, ECS._n2, ACQL_P1);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getName, ECS._n3, ACQL_CMD_FIRE_BRIDGE);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getName, ECS._n4, ACQL_CMD_RETURN_VALUE);
	
	// reverse LOGIC
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_reverse, ECS._n0, ACQL_nidInput);
	// reverse uses exactly the same five links as getName; only the owning function nid differs.
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_reverse, ECS._n1, ACQL_CMD_SETPARAM);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_reverse, ECS._n2, ACQL_P1);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_reverse, ECS._n3, ACQL_CMD_FIRE_BRIDGE);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_reverse, ECS._n4, ACQL_CMD_RETURN_VALUE);
	
	// getCharAtPos LOGIC
	// ACQL::strInput ACQL::CMD_SETPARAM ACQL::p1 -> ACQL::intInput - ACQL::CMD_SETPARAM - ACQL::p2 -> ACQL::CMD_FIRE_BRIDGE - ACQL::CMD_RETURN_VALUE
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n0, ACQL_strInput);
	// getCharAtPos mirrors isEqual link for link; only the input kind of the second step changes.
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n1, ACQL_CMD_SETPARAM);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n2, ACQL_P1);
	// DEF step 1 ->  ACQL::strInput ACQL::CMD_SETPARAM ACQL::p1
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n3, ACQL_intInput);
	// intInput replaces strInput for the argument that ends at P2.
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n4, ACQL_CMD_SETPARAM);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n5, ACQL_P2);
	// DEF step 2 -> ACQL::intInput - ACQL::CMD_SETPARAM - ACQL::p2
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n6, ACQL_CMD_FIRE_BRIDGE);
	EarlyConcepts.ldr(ctx, (byte) 8, ACQL_FUNCT_getCharAtPos, ECS._n7, ACQL_CMD_RETURN_VALUE);
	// DEF LOGIC LINK -> ACQL::CMD_FIRE_BRIDGE - ACQL::CMD_RETURN_VALUE
}

} // END class ACQL
