package com.brivirix.hd3.domain.browse
