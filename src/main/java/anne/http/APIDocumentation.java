/*
 * Holds the title, description, tags, parameters and response fields that describe one API request
 * type; the constructor sets them once and the getters read them back.
 */
package anne.http;

import java.util.List;

public class APIDocumentation {

  private String title;
  private String description;
  private List<APITag> tags;
  private List<APIParam> parameters;
  private List<APIResponseField> responseFields;

  /**
   * create api bean
   */
  public APIDocumentation(String t, String d,
                          List<APITag> tgs, List<APIParam> prms, List<APIResponseField> rfs) {
    // The lists are kept as the very references passed in, so a caller's later change to one of
    // them shows through the getters.
    title = t;
    description = d;
    tags = tgs;
    parameters = prms;
    responseFields = rfs;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public List<APITag> getTags() {
    return tags;
  }

  public List<APIParam> getParameters() {
    return parameters;
  }

  public List<APIResponseField> getResponseFields() {
    return responseFields;
  }


}
