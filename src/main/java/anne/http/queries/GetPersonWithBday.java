/*
 * Passes the bday, name and alias parameters straight to Resolvers.getPersonWithBday, which builds
 * the whole response.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Resolvers;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

/**
 *  Looks up a person by birthday, name and alias.
 */
public final class GetPersonWithBday extends APIServlet.JsonRequestHandler {
    static String BDAY_PARAMETER   = "bday";
    static String NAME_PARAMETER   = "name";
    static String ALIAS_PARAMETER  = "alias";

    public GetPersonWithBday(){ super(new APITag[] {APITag.HYPERGRAPH},
            BDAY_PARAMETER, NAME_PARAMETER, ALIAS_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req){

        // Parameters are neither checked nor converted here; any that are missing arrive as null.
        String bday  = req.getParameter(BDAY_PARAMETER);
        String name  = req.getParameter(NAME_PARAMETER);
        String alias = req.getParameter(ALIAS_PARAMETER);

        return Resolvers.getPersonWithBday(bday, name, alias);
    }
}
