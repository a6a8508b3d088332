package com.rework.foundation.service.companylog.manager

/** Client of the company logo service; no caller uses a member yet. */
interface CompanyLogoManager
