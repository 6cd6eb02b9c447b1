package com.norvivel.isnacademy.util;

import app.config2.PackageHelper;

public class Config extends PackageHelper
{
    //just create a class that wraps PackageHelper
}
