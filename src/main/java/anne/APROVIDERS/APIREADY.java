package anne.APROVIDERS;

import anne.ANCRON.ANCRON_OBJ;
import anne.ANNE;
import anne.AnnePeerStream.NeuronDataEntry;
import anne.AnneWallet.RelonsSuper;
import anne.db.tables.Anbl;
import anne.db.tables.Neurons;
import anne.db.tables.records.AnblRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.gui.RelonDataEntry;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.LOCALRELONHELPER;

import brs.db.sql.Db;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jooq.SelectConditionStep;

// this class will hold and apply the name-value pairs for a single run of an API

public class APIREADY
{
    private HashMap<String,RelonsSuper> PARAM_NAME_TXID_MAP=new HashMap<String,RelonsSuper>();

    public String live_ready_uri=null;

    // built status, note this must already be chased
    public Boolean bISBUILT=false;

    private String nameprep=null;

    private HashMap<String,NeuronDataEntry> neurons_lookup=null;

    public API_NDE apiNDE=null;

    public Boolean bTESTRUN=true;

    public APIREADY(API_NDE apiNDEx, Boolean bTESTRUNx)
    {
        apiNDE=apiNDEx;

        bTESTRUN=bTESTRUNx;

        // MAKE SOME VALIDATIONS FOR THE IMPORTANT FACTS

        // do we have a URL at all
        if (apiNDE.getURI()==null) CDEBUG.printf(CDEBUG.RED,"NO TYPE_HAS NID_PROVIDER_URI FOUND IN PROVIDER " + apiNDE.nid);

        if (apiNDE.getURIParamString()==null) CDEBUG.printf(CDEBUG.RED,"NO TYPE_HAS NID_URI_PARAMS FOUND IN PROVIDER " + apiNDE.nid);

        if (apiNDE.getLiveVars()==null) CDEBUG.printf(CDEBUG.RED,"NO TYPE_HAS NID_LIVE_URI_VARS FOUND IN PROVIDER " + apiNDE.nid);
        if (apiNDE.getResultsObjPath()==null) CDEBUG.printf(CDEBUG.ORANGE,"WARNING: NO TYPE_HAS NID_RESULTS_OBJ_PATH FOUND IN PROVIDER " + apiNDE.nid);


        // we need at least one param
        ArrayList<RelonsSuper> param_rels=apiNDE.getDPParams();
        // this may be the empty list
        if (param_rels.size()==0)
        {
            CDEBUG.printf(CDEBUG.RED,"NO PARAMS, this is not going to work, smokey.");
            bISBUILT=false;
        } else
        {
            CDEBUG.printf(CDEBUG.CYAN,param_rels.size() + " param rels to process");

            // MAP THE PARAM RELS TO NAME:VALUE

            for (RelonsSuper rel : param_rels)
            {
                // because PARAM_NAME can be null for a relon
                NeuronDataEntry relnNDE=rel.getRelnNDE();
                if (relnNDE==null)
                {
                    CDEBUG.printf(CDEBUG.RED,"we should have this here.");
                    continue;
                }

                String PARAM_NAME=relnNDE.getPARAMNAME();
                if (PARAM_NAME==null || PARAM_NAME.length()==0)
                {
                    CDEBUG.printf(CDEBUG.RED,"We need a PARAMNAME in the relon RELN to map to data.");
                    continue;
                }
                PARAM_NAME_TXID_MAP.put(PARAM_NAME,rel);
            }
            CDEBUG.printf3(CDEBUG.CYAN,"(APIREADY)",CDEBUG.YELLOW,"mapped relons",CDEBUG.GREEN, PARAM_NAME_TXID_MAP.size() + "");
            bISBUILT=true;
        }
    }

    // this is the apiready builder, it can find relons in annews or local.

    public String buildFullURI(JsonObject jovars)
    {
        // the api must already be chased, to gather all in annews and local.
        // we're just going to ensure this in testing, we might still chase again

        // special case, we can made an API from an ANCRON, and it might not need to chase

        if (apiNDE.isChased()==false && apiNDE.isTemp()==false) apiNDE.chase();

        // grab all the input param strings
        String fullURI=apiNDE.getURI() + apiNDE.getURIParamString();

        // invent a temp name, could be the uri, anything for now

        nameprep=apiNDE.getName();

        ArrayList<String> proptags=new ArrayList<String>();

        // and we add on any vars, depending on the order we get from the db, iffy.

        if (jovars!=null)
        {
            ArrayList<String> live_vars=apiNDE.getLiveVars();
            for (String uri_var : live_vars)
            {
                // find the value
                String live_val= JSON.getAsString(jovars.get(uri_var));

                // and now do the replacement for the find and replace in the string
                fullURI=fullURI.replace("@" + uri_var,live_val);

                // for our first name idea we'll just throw the property tag values in, like btccoin:btc:usd to start with.
                proptags.add(live_val);
            }

            // update the NAME OPTIONS
            if (proptags.size()>0)
            {
                nameprep=nameprep + " " + String.join(":",proptags);
            }

        }

        live_ready_uri=fullURI;

        CDEBUG.printf2(CDEBUG.CYAN,"(buildFullURI)",CDEBUG.GREEN,live_ready_uri);

        return live_ready_uri;
    }

    public String buildFullURI_fromANCRON(String param_string)
    {
        // THE ancron_obj has both the param_string and the API_NDE already.

        // fix up as much as possible.

        if (apiNDE.getURI()==null)
        {
            CDEBUG.printf(CDEBUG.RED,"no uri in apiNDE, we're in trouble");
            return null;
        }

        String fullURI=apiNDE.getURI() + param_string;

        // invent a temp name, could be the uri, anything for now

        nameprep=apiNDE.getName();

        live_ready_uri=fullURI;

        CDEBUG.printf2(CDEBUG.CYAN,"(buildFullURI_fromANCRON)",CDEBUG.GREEN,live_ready_uri);

        return live_ready_uri;
    }

    public ArrayList<String> getLiveVarNames()
    {
        return apiNDE.getLiveVars();
    }

    // we will apply the results. These could be test results, oracle results point, etc

    public NeuronDataEntry applyOracleResults(JsonObject joTestResults, HashMap<String,NeuronDataEntry> neurons_lookup)
    {
        CDEBUG.printf(CDEBUG.CYAN,"APIREADY.applyResults");

        // walk down the REQPATH if present, use the object as the new root.
        JsonObject realResults=null;
        this.neurons_lookup=neurons_lookup;     // we'll want this for applying the data later

        if (apiNDE.getResultsObjPath()!=null)
        {
            String [] partsArray=apiNDE.getResultsObjPath().split("\\.");
            ArrayList<String> partsList = new ArrayList<>(Arrays.asList(partsArray));
            for (int p=0; p<partsList.size(); p++)
            {
                String part=partsList.get(p);
                realResults=(p==0 ? joTestResults : realResults).get(part).getAsJsonObject();
            }
        } else
        {
            // the test results are directly in the root
            realResults=joTestResults;
        }

        if (realResults==null) return null;

        // get the session height the api oracle counts

        int h= ANNE.getHeight();

        // default API ready name, should support more options

        // make a new run
        NeuronDataEntry oracleRunNDE=apiNDE.makeAPIRun(nameprep + " run #" + h);


        // we'll just add or update relons based on the key->value per-item
        for (Map.Entry<String,JsonElement> entry: realResults.entrySet())
        {
            String key=entry.getKey();
            if (!entry.getValue().isJsonPrimitive())
            {
                CDEBUG.printf2(CDEBUG.RED,"skipping non-primitive value for key",CDEBUG.YELLOW,key);
                continue;
            }
            String value=entry.getValue().getAsString();

            RelonsSuper rs_param=PARAM_NAME_TXID_MAP.get(key);
            if (rs_param!=null)
            {
                makeSuperRelonFor(oracleRunNDE,rs_param,value,key);
            } else
            {
                CDEBUG.printf2(CDEBUG.RED,"did not find key in hashmap for",CDEBUG.YELLOW,key);
            }
        }

        // ------ keep track of all your runs

        // link this new run to its API
        newRelon(RelonDataEntry.DATA_SPACE.TEMP,oracleRunNDE,(byte) 3,ANCRON_OBJ.NID_API,(byte) 1,apiNDE.nid,null);

        // We keep track of all our oracle runs right here, this will allow history of that
        newRelon(RelonDataEntry.DATA_SPACE.TEMP,apiNDE,(byte) 3,APIMaker.NID_ORACLE_DATA_RUN,(byte) 1,oracleRunNDE.nid,null);

        return oracleRunNDE;
    }

    // -------------------- HELPERS

    private void makeSuperRelonFor(NeuronDataEntry oracleRun, RelonsSuper param_relon, String value,String PARAM_NAME)
    {
        CDEBUG.printf2(CDEBUG.CYAN,"make new has relon for value",CDEBUG.GREEN,value);

        // the relon must be from an API, with a to type of neuron else its invalid.
        if (param_relon.getToType()==1)
        {
            Long class_nid=param_relon.getToA();

            // lets get our actual nid from the class and string

            // lookup compiles swarm nids and local nids together.

            Byte to_type=RelonsSuper.getToTypeFromParamToA(param_relon);

            // if this is a neuron, it must find a match

            if (to_type.equals((byte) 1))
            {
                Long toA=lookupNid_loose(value,class_nid, Consts.NID_ANNE);

                if (toA==null)
                {
                    CDEBUG.printf2(CDEBUG.RED,"param " + PARAM_NAME + " value " + value +" was not found in ANNEWV",CDEBUG.BLUE,"class " + class_nid + "" );
                    return;
                } else
                {
                    if (param_relon.space.equals(RelonDataEntry.DATA_SPACE.TEMP) || bTESTRUN)
                    {
                        newRelon(RelonDataEntry.DATA_SPACE.TEMP, oracleRun, (byte) 3, param_relon.getReln(), (byte) 7, toA,value);
                    } else
                    {
                        newRelon(RelonDataEntry.DATA_SPACE.TEMP, oracleRun, (byte) 3, param_relon.getReln(), (byte) 1, toA,null);
                    }

                    CDEBUG.printf3(CDEBUG.GREEN,"successful " + PARAM_NAME ,CDEBUG.BLUE,value + " mapped to ",CDEBUG.YELLOW,toA.toString());
                }

            } else
            {
                // not a neuron: record as value string

                newRelon(RelonDataEntry.DATA_SPACE.TEMP,oracleRun,(byte) 3,param_relon.getReln(),to_type,null,value);

                CDEBUG.printf3(CDEBUG.GREEN,"successfful " + PARAM_NAME,CDEBUG.BLUE,"of to type " + to_type.toString() + " mapped to",CDEBUG.YELLOW,value);

            }
        } else
        {
            CDEBUG.printf(CDEBUG.RED,"all params should be to_type_anne with mapped types in the toA if a non-neuron");
        }
    }

    private Long lookupNid_loose( String text, Long class_nid, Long owner_nid)
    {
        CDEBUG.printf2(CDEBUG.CYAN,"looking for text",CDEBUG.YELLOW,text);

        String ltext=text.toLowerCase();

        if (neurons_lookup!=null)
        {
            if (neurons_lookup.containsKey(ltext))
            {
                NeuronDataEntry nde=neurons_lookup.get(ltext);
                // of this is a match by text, at a minimum verify the BE nid matches as our last defense
                if (nde.getBeNid()!=null && class_nid.equals(nde.getBeNid()))
                {
                    return nde.nid;
                } else
                {
                    CDEBUG.printf(CDEBUG.RED,"text matched by no BE NID SET or MATCH.");
                }
            }
        }

        if (bTESTRUN)
        {
            // go local

            Long local_nid=LOCALRELONHELPER.getNidByTextAndBe(ltext,class_nid);

            if (local_nid!=null) return local_nid;
        }

        return Db.useDSLContext(ctx -> {

            SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL)
                .where(Anbl.ANBL.ANBLSTR.equalIgnoreCase(text));

            AnblRecord anblRec = request.fetchAny();

            CDEBUG.printf2(CDEBUG.RED,"no anbl record for text",CDEBUG.GREEN,text);

            if (anblRec==null)
            {
                return null;
            } else
            {
                Long anbl_id=anblRec.getAnblId();

                SelectConditionStep<NeuronsRecord> request2 = ctx.selectFrom(Neurons.NEURONS)
                    .where(Neurons.NEURONS.ANBL_ID.eq(anbl_id)).and(Neurons.NEURONS.BE.eq(class_nid)).and(Neurons.NEURONS.OWNED_BY.eq(owner_nid));

                NeuronsRecord neur=request2.fetchAny();

                if (neur==null)
                {
                    CDEBUG.printf(CDEBUG.RED,"record neuron exists with that anbl_id + owner");
                    return null;
                } else
                {
                    return neur.getNid();
                }
            }
        });
    }

    private RelonsSuper newRelon( RelonDataEntry.DATA_SPACE space, NeuronDataEntry nde, Byte type, Long reln, Byte to_type, Long to_a, String to_s)
    {
        RelonsSuper rs=new RelonsSuper(space);

        rs.setFromNDE(nde);
        rs.setType(type);
        rs.setReln(reln);
        rs.setToType(to_type.byteValue());

        if (to_a!=null) rs.setToA(to_a);
        if (to_s!=null) rs.setToS(to_s);

        // the nde is up to date, add the relon into it
        nde.addSuperRelon(rs);

        return rs;
    }

    public Integer getExpectedDPs()
    {
        return apiNDE.getExpectedDPs();
    }

}
