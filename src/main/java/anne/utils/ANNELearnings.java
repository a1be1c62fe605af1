/*
 * Holds fixed role-mapper neuron ids, each converted from an unsigned decimal string to a signed
 * long, and a hook that learns from newly created neurons. learnFromNewANNENeuron fetches or
 * builds the neuron's BEM "from" list. If that list includes the person neuron,
 * NeuronPersonProcessor creates name relons; the company, location, non-action or type-1 branch
 * does nothing.
 */
package anne.utils;

import anne.neurons.BEMCHASE;
import anne.neurons.NeuronPersonProcessor;

import java.util.List;

import org.jooq.DSLContext;

public class ANNELearnings {

  public static Long role_mapper_actor = Conversions.getSignedLong("7772508118194483571");
  public static Long role_mapper_when = Conversions.getSignedLong("7779712508649805541");
  public static Long role_mapper_where = Conversions.getSignedLong("7770345493567182036");
  public static Long role_mapper_tense = Conversions.getSignedLong("7774822487994741720");
  public static Long role_mapper_action = Conversions.getSignedLong("7775935060062601273");
  public static Long role_mapper_theme = Conversions.getSignedLong("7779583700584149129");
  public static Long role_mapper_affected_thing = Conversions.getSignedLong("7770417822110584754");
  public static Long role_mapper_resulting_new_thing = Conversions.getSignedLong("7776238359743707963");

  public static void anblHeuristics(String sentence) {

  }

  // builds name relons for a new neuron whose BEM "from" list marks it as a person
  public static void learnFromNewANNENeuron(DSLContext ctx, long andy_txid, long asset_nid, byte ntype) {
    List<Long> froms = BEMCHASE.getOrMakeBEM(ctx, asset_nid, true);
    // A null BEM list ends learning with nothing created.
    if (froms == null)
      return;
  
    if (froms.contains(Consts.NID_PERSON)) {
      NeuronPersonProcessor npp = new NeuronPersonProcessor(andy_txid, asset_nid);
      npp.makeNameRelons(ctx);      
    } else if (froms.contains(Consts.NID_COMPANY) || froms.contains(Consts.NID_LOCATION) || !froms.contains(Consts.NID_EC_ACTION) || (ntype == 1)) {
    }  
  }
}
