package brs.services;

import brs.Account;
import brs.http.ParameterException;

import javax.servlet.http.HttpServletRequest;

public interface ParameterService {

    Account getSenderAccount(HttpServletRequest req) throws ParameterException;
}
