/*
 * Searches the hypergraph for file, image, video and audio neurons by name and/or mimetype. It
 * builds a list of HypergraphSearchRelon criteria. That is a name search limited to those four
 * kinds, plus a mimetype criterion whose form depends on whether a name criterion exists. When
 * neither applies, a catch-all over the four kinds is used instead. A HypergraphSearch with
 * optional ntype and data-space filters runs the list, and its alive records are returned as relon
 * JSON.
 */
package anne.http.queries;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.db.tables.records.NarrRecord;
import anne.gui.RelonDataEntry;
import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.HypergraphSearch;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetFileNeurons extends APIServlet.JsonRequestHandler
{
	static String NAME_PARAMETER = "name"; 
	static String NTYPE_PARAMETER = "ntype";
	static String DATA_SPACE_PARAMETER = "data_space";
	static String EXT_PARAMETER = "ext"; 
	static String MIMETYPE_PARAMETER = "mimetype"; 
	
	public GetFileNeurons()
	{
		super(new APITag[] {APITag.HYPERGRAPH}, NAME_PARAMETER, NTYPE_PARAMETER, DATA_SPACE_PARAMETER, MIMETYPE_PARAMETER, "exact");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException
	{
		String name = req.getParameter(NAME_PARAMETER);
		
		String ntypestring = req.getParameter(NTYPE_PARAMETER);
		Integer ntype = null;
		// A non-numeric ntype is dropped silently and treated the same as an absent one.
		if (ntypestring != null) {
			try {
				ntype = Integer.parseInt(ntypestring);
			} catch (NumberFormatException e) {
				ntype = null;
			}
		}
		
		String spaceString = req.getParameter(DATA_SPACE_PARAMETER);
		
		String mimetype = req.getParameter(MIMETYPE_PARAMETER);
		
		Boolean bEXACT = false;
		String exact = ParameterParser.getString(req, "exact", true);
		// Only the exact string "yes" turns on exact name matching; any other value leaves it off.
		if (exact.equals("yes")) bEXACT = true;
		
		ArrayList<HypergraphSearchRelon> hgsrs = new ArrayList<HypergraphSearchRelon>();
		
		if (name != null && name.length() > 0) {
			HypergraphSearchRelon hgsr = HypergraphSearchRelon.nameSearch(name, bEXACT);
			if (hgsr != null) {
				// The bes list restricts the name search to the four file-kind nids.
				hgsr.bes = new ArrayList<Long> ();
				hgsr.bes.add(Consts.NID_FILE); hgsr.bes.add(Consts.NID_IMG); hgsr.bes.add(Consts.NID_VID); hgsr.bes.add(Consts.NID_AUDIO);
				hgsrs.add(hgsr);
			}
		}
		
		Long mimetype_nid = null;
		if (mimetype != null) {
			mimetype_nid = MEMHANDLER.getMimetypeNidByText_STATIC(mimetype);
			if (mimetype_nid != null) {
				
				// Without a name criterion the mimetype becomes a standalone fileNeuron criterion;
				// with one, solveFrom adds it as a second criterion next to the name search.
				if (hgsrs.size() == 0) {
					
					HypergraphSearchRelon hgsr_mt = HypergraphSearchRelon.fileNeuron((byte) 3, Consts.NID_MIMETYPE, (byte) 1, mimetype_nid);
					if (hgsr_mt != null) hgsrs.add(hgsr_mt);
				}
				else {
					HypergraphSearchRelon hgsr_mt = HypergraphSearchRelon.solveFrom((byte) 3, Consts.NID_MIMETYPE, (byte) 1, mimetype_nid);
					if (hgsr_mt != null) hgsrs.add(hgsr_mt);
				}
				
			 
			}
		}
		
		 
		
		// Fallback when no criterion was built. For example, a mimetype text that
		// getMimetypeNidByText_STATIC cannot resolve returns null, so the search covers all
		// file-kind neurons, targeting from_nid.
		if (hgsrs.size() == 0) {
			HypergraphSearchRelon bigone = new HypergraphSearchRelon();
			if (bigone != null) {
				bigone.bes = new ArrayList<Long> ();
				bigone.bes.add(Consts.NID_FILE); bigone.bes.add(Consts.NID_IMG); bigone.bes.add(Consts.NID_VID); bigone.bes.add(Consts.NID_AUDIO);
				bigone.target = "from_nid";
				hgsrs.add(bigone); 
			}
		}
		
		// Only ntype 0 or 1 forces a type; any other number, such as 2, leaves forced_ntype null
		// and the search unfiltered by type.
		Byte forced_ntype = null;
		if (ntype != null) {
			if (ntype == 0) forced_ntype = (byte) 0;
			else if (ntype == 1) forced_ntype = (byte) 1;
		}
		
		RelonDataEntry.DATA_SPACE forced_dataspace = null;
		// Any data_space other than the exact LOCAL_ONLY name, including an empty string, selects
		// ANNE.
		if (spaceString != null) {
			if (spaceString != null && spaceString.equals(RelonDataEntry.DATA_SPACE.LOCAL_ONLY.name())) forced_dataspace = RelonDataEntry.DATA_SPACE.LOCAL_ONLY;
			else forced_dataspace = RelonDataEntry.DATA_SPACE.ANNE;
		}
		
		Long worldview_nid = null;
		
		// The search always runs with a null worldview nid.
		HypergraphSearch hgs = new HypergraphSearch(forced_ntype, forced_dataspace, worldview_nid);
		hgs.searchWithHSRS(hgsrs);
		Collection<NarrRecord> records = hgs.getAlives();
		return JsonHelper.processRelons(records);
	}
}
