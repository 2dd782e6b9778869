/*
 * Exposes the inherited localhost file resolver as the FileResolver API under the name localhost.
 */
package com.eldatec.aars.data;

import com.apps.lifecycle.ApiBinding;
import com.apps.lifecycle.FileResolver;
import com.apps.lifecycle.LocalhostFileResolver;

@ApiBinding(api = FileResolver.class, name = "localhost")
public class LocalDataSource extends LocalhostFileResolver implements FileResolver {

}
