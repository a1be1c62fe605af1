package anne.neurons.loaders;

import anne.ANNE;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronPerson;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.HelperFuncts;
import anne.utils.NeuronHelper;
import anne.utils.Passervars;
import brs.LegacyException;

import org.jooq.DSLContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNeuronLoad {

    private static final Logger logger = LoggerFactory.getLogger(DefaultNeuronLoad.class);

    /**
     * Loads WEF World Economic Forum Young Global Leaders national membership.
     * These are the 1994 classes.
     *
     * @param ctx DSLContext for database operations
     */
    public static void loadGL4T_1994(Passervars pvs, DSLContext ctx) {
        Long year = Conversions.getSignedLong("7774796274147265857");
        Long yr1994 = numberPreload(ctx, 1994);
        Long LFT_class_of_1994 = makeKeylessInst(ctx, pvs.YGL, "WEF Global Leaders for Tomorrow 1993", yr1994, year);
        makeMemberOfClass(ctx, LFT_class_of_1994, "Charles L. Allen", "");
        Long mukesh = makeMemberOfClass(ctx, LFT_class_of_1994, "Mukesh D. Ambani", "");
        loadDefaultRelonToBirthDay(ctx, mukesh, "1957-04-19");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Rustam S. Azimov", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Guido Maria Barilla", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Afsaneh Mashayekhi Beschloss", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ivo Besselsen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Mohtarma Benazir Bhutto", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Lajos Bokros", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Cem Boyner", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Carol M. Browner", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jean Charest", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Anil Chitrakar", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ben Cohen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Lisa Conte", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sheila Copps", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Joaquin A. Cottani", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Roberto de Saint-Malo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Mike Espy", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Adel M. Fakeih", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Feng Yushu", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Reto Francioni", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Alexis R. Fries", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Aldo Fumagalli Romario", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Boris G. Fyodorov", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "M. Shafik Gabr", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ciro Ferreira Gomes", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Otto Granados", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Hanna Gronkiewicz-Waltz", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jürgen R. Grossmann", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "William J. Hague", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "William M. Haney", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John B. Hess", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Danny Hillis", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John A. Hood", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Anis Al Jallaf", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Emerson Kapaz", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Irina Khakamada", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Wojciech J. Kostrzewa", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Aleksander Kwasniewski", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Michael Levi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Eric Li Ka-Cheung", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Lim Hng Kiang", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Christine Loh", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Trevor Manuel", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Hans-Joachim Massenberg", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jost A. Massenberg", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Francis Maude", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John C. Mayo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Brian McNamee", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Rajiv Mehrotra", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Mohd. Nadzmi Bin", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Masao Morita", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Isabel Mota", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Nkosana D. Moyo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "John P. Mullen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Stephen T. H. Ng", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Kazuhiko Nishi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Tim Parker", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Andrés Pastrana", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ebrahim Patel", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Jose Patricio", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Marco E. Polo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Dickson Poon", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Alain Prestat", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Simon Rattle", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Steven Rattner", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Wolfgang H. Reichenberger", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Markus Rohrbasser", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ricardo B. Salinas Pliego", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Vir Sanghvi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Stefan Schwarz", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sergei M. Shakhrai", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sim Wong-Hoo", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ramakrishna Sithanen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Chartsiri Sophonpanich", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sarah Springman", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Cezary Stypulkowski", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sanae Takaichi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Gloria L. Tan Climaco", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Carlos Tavares", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Supaluck Umpujh", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Ben J. Verwaayen", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Sohrab Vossoughi", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Marcus Wallenberg", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Wang Xuebing", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Roger de Weck", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Margrit Wieduwilt", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Peter A. Wuffli", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Grigory A. Yavlinsky", "");
        makeMemberOfClass(ctx, LFT_class_of_1994, "Zhang Shon-Ying", "");
    }

    /**
     * Clumps
     */
    /**
     * This makes a clump which represents an actor doing an action, optionally with a place and a date
     *
     * @param ctx DSLContext for database operations
     */
    public static Long makeClump_actorActionWhereWhen(DSLContext ctx, String name, Long actor, Long action, Long where, String whenString) {
        if (actor == null) return null;
        if (action == null) return null;
        Long clump_nid = preloadKeylessNeuron(ctx, name, Consts.NID_INST, action, Consts.NID_ANNE);
        loadDefaultRelon(ctx, (byte) 9, clump_nid, Consts.NID_R_ACTOR, actor);
        if (where != null) {
            loadDefaultRelon(ctx, (byte) 9, clump_nid, Consts.NID_R_WHERE, where);
        }
        if (whenString != null && whenString.length() > 0) {
            loadDefaultRelonToDate(ctx, (byte) 9, clump_nid, Consts.NID_R_WHEN, whenString);
        }

        // Action
        loadDefaultRelon(ctx, (byte) 6, actor, action, clump_nid);
        return clump_nid;
    }

    /**
     * Loads a person into Epps BlackBook with relons
     *
     * @param ctx DSLContext for database operations
     */
    public static Long makeNewPersonInEppysBlackBook(DSLContext ctx, Long bbnid, String name, String akaName) {
        Long person_nid = preloadPerson(ctx, name, akaName, Consts.NID_PERSON, "");
        loadDefaultRelon(ctx, (byte) 3, bbnid, Consts.NID_MEMBER, person_nid);
        loadDefaultRelon(ctx, (byte) 1, person_nid, Consts.NID_MEMBER_OF, bbnid);
        return person_nid;
    }

    /**
     * Maps a verb action to a reln
     *
     * @param vb                  the word for the verb
     * @param role_mapper1        the actors role
     * @param role_mapper2        The actors alternate role
     */
    public static void actionMapper(DSLContext ctx, Long vb, Long reln_to_map, Long definedby, Long role_mapper1,
                                    Long m1val, Long role_mapper2, Long m2val) {
        long txid = loadDefaultRelon(ctx, (byte) 8, vb, Consts.NID_DEFINES, reln_to_map);

        loadDefaultRelon(ctx, (byte) 8, vb, role_mapper1, m1val, txid);
        if (role_mapper2 != null && m2val != null) {
            loadDefaultRelon(ctx, (byte) 8, vb, role_mapper2, m2val, txid);
        }
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_ROLE_MAPPER_ACTION, vb);
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_DEFINEDBY, definedby);
    }

    /**
     * Maps a stative verb to an English reln phrase
     *
     * @param ctx           context
     * @param state_nid     state nid
     * @param reln_to_map   reln to map
     * @param betense       betense N
     * @param m1            mapper 1
     * @param m1val         mapper 1 value
     * @param m2            mapper 2
     * @param m2val         mapper 2 value
     */
    public static void beStateMapper(DSLContext ctx, Long state_nid, Long reln_to_map, Long betense, Long m1, Long m1val,
                                     Long m2, Long m2val) {
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_ROLE_MAPPER_BETENSE, betense);
        loadDefaultRelon(ctx, (byte) 8, reln_to_map, Consts.NID_ROLE_MAPPER_BESTATE, state_nid);
        loadDefaultRelon(ctx, (byte) 8, state_nid, m1, m1val);
        loadDefaultRelon(ctx, (byte) 8, state_nid, m2, m2val);
        loadDefaultRelon(ctx, (byte) 8, state_nid, Consts.NID_DEFINES, reln_to_map);
    }

    public static Long preloadPerson(DSLContext ctx, String fullName, String name, Long parentClassNid, Long OPTIONALnationality) {
        Long person_nid = preloadPerson(ctx, fullName, name, parentClassNid, "");
        if (OPTIONALnationality != null) {
            loadDefaultRelon(ctx, (byte) 3, person_nid, Consts.NID_NATIONALITY, OPTIONALnationality);
        }
        return person_nid;
    }

    public static Long preloadPerson(DSLContext ctx, String fullName, String name, Long parentClassNid, String disambig) {
        if ("".equals(fullName)) fullName = name;
        if ("".equals(fullName)) return null;
        String firstname = "", lastname = "";
        Boolean bNONAMEALIAS = false;

        // FULL NAME
        Long pnid = NetworkParametersAnneBase.getInstance().inceptionHelper
                .getByStringAndClass(fullName + disambig, parentClassNid);
        if (pnid == null) {
            // MAKE NEW PERSON
            if (disambig != null) {
                pnid = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, parentClassNid, Consts.NID_ANNE, disambig);
            } else {
                pnid = preloadKeylessNeuron(ctx, fullName, Consts.NID_INST, parentClassNid, Consts.NID_ANNE);
            }
            NetworkParametersAnneBase.getInstance().inceptionHelper.add(fullName + disambig, parentClassNid, pnid);
        }
        String[] arrOfStr = fullName.split(" ", 4);
        loadDefaultRelonToString(ctx, (byte) 1, pnid, Consts.NID_NAME, fullName);
        Long nid_suffix = NeuronPerson.validSuffixText(arrOfStr[arrOfStr.length - 1]);
        if (nid_suffix != null) {
            loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_SUFFIX, nid_suffix);
        }
        int skip = 0;
        if (nid_suffix != null) {
            skip = 1; // Skip the last name if it has a suffix like JR.
        }
        int maxNames = arrOfStr.length - skip;

        // Parse by Spaces
        int a;
        for (a = 0; a < maxNames; a++) {
            String name_part = arrOfStr[a];
            Long nm = null;
            if (name_part.length() != 0 && !name_part.equals("")) {
                if (name_part.length() == 2 && Character.isLetter(name_part.charAt(0)) && name_part.charAt(1) == '.') {
                    if (a == 0) {
                        bNONAMEALIAS = true;
                    }
                    // Initials are not stored
                } else {
                    // Get the name nid, or make it. Names are globally unique
                    if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
                        Long test = NetworkParametersAnneBase.getInstance().inceptionHelper
                                .getByStringAndClass(name_part, Consts.NID_NAME);
                        if (test != null) {
                            nm = test;
                        } else {
                            nm = getOrMakeKeylessNeuron(ctx, name_part, Consts.NID_CLASS, Consts.NID_NAME, Consts.NID_ANNE);
                        }
                    } else {
                        nm = getOrMakeKeylessNeuron(ctx, name_part, Consts.NID_CLASS, Consts.NID_NAME, Consts.NID_ANNE);
                        if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
                            NetworkParametersAnneBase.getInstance().inceptionHelper.add(name_part, Consts.NID_NAME, nm);
                        }
                    }

                    if (a == 0) {
                        firstname = name_part;
                        loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_FIRSTNAME, nm);
                    } else if (a == maxNames - 1) {
                        lastname = name_part;
                        loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_LASTNAME, nm);
                    } else if (a > 0 && a < maxNames - 1) {
                        loadDefaultRelon(ctx, (byte) 3, pnid, NeuronPerson.NID_MIDDLENAME, nm);
                    } else {
                        break;
                    }

                    // Relon
                    loadDefaultRelonToString(ctx, (byte) 1, nm, Consts.NID_NAME, name_part);
                } // Good name part
            }
        } //end parsing name parts

        // ALIAS --> Make sure there is no AKA first last name
        String firstAndLastName = firstname + " " + lastname;
        Boolean bDOFirstNameLastNameAlias = true;
        if (bNONAMEALIAS) {
            bDOFirstNameLastNameAlias = false;
        } else if (fullName.equals(firstAndLastName)) {
            bDOFirstNameLastNameAlias = false;
        }
        if (name.length() > 0) {
            String[] arrOfNames = name.split("/", 10);
            for (int n = 0; n < arrOfNames.length; n++) {
                String namealias = arrOfNames[n];
                if (!namealias.equals("") && namealias.length() != 0) {
                    if (!namealias.equals(fullName) && nid_suffix == null) {
                        loadDefaultRelonToString(ctx, (byte) 1, pnid, Consts.NID_AKA, namealias);
                    }
                    if (namealias.equals(firstAndLastName)) {
                        bDOFirstNameLastNameAlias = false; //in case they had thought of it and typed it out...
                    }
                }
            }
        }
        if (!bNONAMEALIAS && nid_suffix == null) {
            if (bDOFirstNameLastNameAlias == true) {
                loadDefaultRelonToString(ctx, (byte) 1, pnid, Consts.NID_AKA, firstAndLastName);
            }
        }
        return pnid;
    }

    public static Long preloadEngNeuron(DSLContext ctx, String name, Long nid, Long parentreln, Long parent, String pubKey) {
        Long newNid = preloadNeuron(ctx, name, nid, parentreln, parent, pubKey);
        loadDefaultRelon(ctx, (byte) 1, newNid, Consts.NID_LANG, Consts.NID_LANG_ENGLISH);
        return newNid;
    }

    // preloadOwnerlessNeuron() - Preloads a neuron at inception with no creator or ownership
    public static Long preloadOwnerlessNeuron(DSLContext ctx, String name, Long nid, Long parentreln, Long parent, String pubKey) {
        byte ntype = 0;
        if (parentreln.equals(Consts.NID_INST)) {
            ntype = 1;
        }
        byte origin = 2;

        // BE parent emulation
        Long txidname_emulated = Conversions.getSeededLongFromString(nid.toString() + "BEEMU");
        if ((parent != null) && (parentreln != null)) {
            Long txidparent_emulated = Conversions.getSeededLongFromString(txidname_emulated.toString() + "BEPARENT");
            if (ANNE.getBlockchainProcessor().isLive()) {
                logger.trace("(preloadNeuron) txid:" + txidparent_emulated);
            }

            DBHelper.insertBeParentRelonPreload(ctx, txidparent_emulated, nid, parentreln, parent);
        }

        // BE name emulation
        Long txidname_emulated2 = Conversions.getSeededLongFromString(nid.toString() + "BEMU2");
        Long anbl_id = DBHelper.insertBeNameRelonPreload(ctx, txidname_emulated2, nid, name);

        // Insert the neuron
        NeuronHelper.insertNewNeuron_INCEPTION(nid, anbl_id, parent, nid, null, origin, ntype, (byte) 1, (byte) 0,
                Long.valueOf(0L), null, Long.valueOf(0L), 0);
        if (NetworkParametersAnneBase.getInstance() != null && ANNE.getBlockchainProcessor().isInception()) {
            NetworkParametersAnneBase.getInstance().inceptionHelper.add(name, parent, nid);
        }

        try {
            HelperFuncts.registerPubKeyAndNid(pubKey, nid);
        } catch (LegacyException.NotCurrentlyValidException e) {
            e.printStackTrace();
        }
        return nid;
    }
}
