/*
 * Wraps the carrier back-end's REST API for the Android app: login and token checks, loading
 * transports, unloadings, availabilities, markets, plates and factories, and sending creates,
 * updates, acceptances, deletions and image uploads. The constructor reads the saved token from
 * shared preferences, and most requests then carry it in the Authorization header. Each call opens
 * a fresh client through DataLoader.createBasicSSLClient. Most reads decode JSON with Gson, and
 * the list loaders register a Date adapter that takes epoch milliseconds. JSON writes go through
 * sendPostRequest, sendPutRequest or sendDeleteRequest, which all run checkResponseError, so a
 * reply whose code is not 0 or 1002 becomes an exception before callers parse it.
 */
package pribeza.transportistas.model.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.dao.certificates.DataLoader;
import pribeza.transportistas.model.dao.certificates.HttpDeleteWithBody;
import pribeza.transportistas.model.entities.Disponibilidad;
import pribeza.transportistas.model.entities.DisponibilidadesCollection;
import pribeza.transportistas.model.entities.Entrega;
import pribeza.transportistas.model.entities.Fabrica;
import pribeza.transportistas.model.entities.FinDescarga;
import pribeza.transportistas.model.entities.FinDescargaCollection;
import pribeza.transportistas.model.entities.Matricula;
import pribeza.transportistas.model.entities.Mercado;
import pribeza.transportistas.model.entities.Response;
import pribeza.transportistas.model.entities.Token;
import pribeza.transportistas.model.entities.Transporte;
import pribeza.transportistas.model.entities.TransportesCollection;
import pribeza.transportistas.model.entities.transportes.EntregaModificada;
import pribeza.transportistas.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
	
	/**
	 * Base URL put in front of every endpoint path. It is read once from Configuration when the
	 * class loads.
	 */
	private static String apiURL = Configuration.apiURL;
	private static String TAG = "RestClient";
	private Context context;
	private String token;
	/**
	 * Private preferences file "pribeza.transportes". The login method writes the token, SAP id
	 * and logon id into it.
	 */
	SharedPreferences preferences;
	
	/**
	 * Loads the stored token, which is the empty string before any login. Later logins write only
	 * to preferences, not to this field, so an instance created before a login keeps sending the
	 * old token. Create a new RestClient to pick up the new one.
	 */
	public RestClient(Context context){
		this.context = context;		
		preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		this.token = preferences.getString(Configuration.USER_TOKEN, "");
		
		// Logs only the mask "****" when a token exists and nothing otherwise, so the token value
		// itself is not written to the log here.
		Log.i(TAG, "Token: "+ (this.token != null && this.token.length() > 0 ? "****" : ""));
	}
	
	/**
	 * Checks a token against /users/authorization by sending it as the Authorization header. The
	 * reply body must be plain integer text: 0 gives true and any other number gives false.
	 * Non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public boolean authenticate(String token) throws Exception {

		String url = String.format("%s/users/authorization", RestClient.apiURL);
		HttpClient client = DataLoader.createBasicSSLClient(url); 
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-type", "application/json");
		post.setHeader("Authorization", token);
		HttpResponse serverResponse = client.execute(post);
		InputStream stream = serverResponse.getEntity().getContent();  
		String result = StringUtils.convertStreamToString(stream);
		int resultInt = Integer.parseInt(result);
		Log.d(TAG, "ResultInt: "+ resultInt);
		if (resultInt == 0)
			return true;
		else
			return false;		

	}
	
	/**
	 * Logs in by sending name and password as a JSON object. It stores the returned token, SAP id
	 * and logon id in preferences and returns the Token.
	 */
	public Token authenticate(String user, String password) throws Exception {

		String url = String.format("%s/users/login", RestClient.apiURL);
		HttpClient client = DataLoader.createBasicSSLClient(url); 
		HttpPost post = new HttpPost(url);
		Log.i(TAG, "URL: "+ url);
	
		JSONObject holder = new JSONObject();
	 
		holder.accumulate("name", user);
		holder.accumulate("password", password);
		 	
		String json = holder.toString();  
		
		StringEntity se = new StringEntity(json);
		post.setEntity(se);
		post.setHeader("Content-type", "application/json");
		HttpResponse serverResponse = client.execute(post);
		InputStream stream = serverResponse.getEntity().getContent();
		
		// When there is no body stream, the placeholder text cannot be parsed as a Token, so the
		// catch below falls back to an empty Token.
		String result = "";
		if (stream != null) 
			result = StringUtils.convertStreamToString(stream);
		else
			result = "Did not work!";
		
		Gson gson = new Gson();
		Token token;
		// Any parse failure is swallowed and replaced by a default Token. That Token is still
		// written to preferences below, so it overwrites earlier saved values with whatever a new
		// Token holds.
		try {
			token = gson.fromJson(result, Token.class);
		} catch (Exception e) {
			token = new Token();
		}
		Log.i(TAG, "Token: "+token);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(Configuration.USER_TOKEN, token.getToken());
		editor.putString(Configuration.USER_SAP_ID, token.getSapId());
		editor.putString(Configuration.USER_NAME, token.getLogonId());
		// commit writes synchronously, so the saved values can be read by the time this method
		// returns.
		editor.commit();

		return token;

	}
	
	private void checkCorrectResponse(String response) throws Exception{
		JSONObject json = new JSONObject(response);		
		if ((String)json.get("code") != "0"){
			throw new Exception();
		}		
	}

	/**
	 * Sends an authorized GET and returns the body as text, or null when the response has no
	 * entity. No reply code is checked here, so callers receive error bodies unchanged.
	 */
	public String doGetRequest(String completeUrl) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException, JSONException{
		
		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpGet request = new HttpGet(completeUrl);
		request.setHeader("Authorization", token);
		Log.d("TAG", "URL: " + RestClient.apiURL);
		
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();

		String stringResponse = null;
				
		if (entity != null) {
			InputStream instream = entity.getContent();
			
			stringResponse = StringUtils.convertStreamToString(instream);
		}

		return stringResponse;
	}
	
	/**
	 * Fetches all transports for a carrier from /transporte/all/{id}. The result starts as an
	 * empty collection, so when there is no entity the caller receives an empty list rather than
	 * null.
	 */
	public List<Transporte> getAllTransportesByIdTransportista(String idTransportista) throws Exception {
		List<Transporte> listaTransportes = new ArrayList<Transporte>();
		TransportesCollection transportes = new TransportesCollection();
		transportes.setTransportes(listaTransportes);
		
		String completeUrl = RestClient.apiURL + "/transporte/all/"+idTransportista;

		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpGet request = new HttpGet(completeUrl);
		request.setHeader("Authorization", token);
		Log.d("TAG", "URL: " + RestClient.apiURL);
		
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();

	    if(entity != null) {
	        InputStream instream = entity.getContent();

	        GsonBuilder builder = new GsonBuilder();
			// Dates arrive as epoch milliseconds. For example, 1000 becomes a Date one second
			// after 1970-01-01 UTC. A non-numeric date value makes getAsLong throw.
			builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>(){    
		    @Override
		    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		    	return new Date(json.getAsJsonPrimitive().getAsLong());
		        }
			});
			
			Gson gson = builder.create(); 
			
	        BufferedReader br = new BufferedReader(new InputStreamReader(instream));
	        
	        // Gson returns null for an empty body, and the return statement below turns that null
	        // into an empty list.
	        transportes = gson.fromJson(br, TransportesCollection.class);
	        Log.d("TAG", "Convertido a objeto getAllTransportes");
	    }	    

		return transportes!=null?transportes.getTransportes():new ArrayList<Transporte>();
	}
	
	/**
	 * Same flow as getAllTransportesByIdTransportista, but for /descarga/all/{id}, with the list
	 * held in the collection's viajes field.
	 */
	public List<FinDescarga> getAllFinDescargasByIdTransportista(String idTransportista) throws Exception {
		List<FinDescarga> listaFinDescargas = new ArrayList<FinDescarga>();
		FinDescargaCollection finDescargas = new FinDescargaCollection();
		finDescargas.setViajes(listaFinDescargas);
		
		String completeUrl = RestClient.apiURL + "/descarga/all/"+idTransportista;

		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpGet request = new HttpGet(completeUrl);
		request.setHeader("Authorization", token);
		Log.d("TAG", "URL: " + RestClient.apiURL);
		
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();

	    if(entity != null) {
	        InputStream instream = entity.getContent();

	        GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>(){    
		    @Override
		    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		    	return new Date(json.getAsJsonPrimitive().getAsLong());
		        }
			});
			
			Gson gson = builder.create(); 
			
	        BufferedReader br = new BufferedReader(new InputStreamReader(instream));
	        
	        finDescargas = gson.fromJson(br, FinDescargaCollection.class);
	        Log.d("TAG", "Convertido a objeto getAllFinDescargas");
	    }	    

		return finDescargas!=null?finDescargas.getViajes():new ArrayList<FinDescarga>();
	}
	
	/**
	 * Loads one finished unloading for a carrier and a transport, with the parameters written into
	 * the path. For instance, carrier T1 and transport 42 give
	 * /descarga/finalizada/transportista=T1&transporte=42&finalizado=true. With no entity a fresh
	 * empty FinDescarga is returned, and an empty body yields null.
	 */
	public FinDescarga getFinDescargasByIdViaje(String idTransportista, String idTransporte) throws Exception {
		FinDescarga viaje = new FinDescarga();
		
		String completeUrl = RestClient.apiURL + "/descarga/finalizada/transportista="+idTransportista+"&transporte="+idTransporte+"&finalizado=true";

		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpGet request = new HttpGet(completeUrl);
		request.setHeader("Authorization", token);
		Log.d("TAG", "URL: " + RestClient.apiURL);
		
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();

	    if(entity != null) {
	        InputStream instream = entity.getContent();

	        // Unlike the list loaders, this builder registers no Date adapter, so Gson's default
	        // date handling applies to FinDescarga here.
	        GsonBuilder builder = new GsonBuilder();
			
			Gson gson = builder.create(); 
			
	        BufferedReader br = new BufferedReader(new InputStreamReader(instream));
	        
	        viaje = gson.fromJson(br, FinDescarga.class);
	        Log.d("TAG", "Convertido a objeto Viaje");
	    }	    

		return viaje!=null?viaje:null;
	}
	
	/**
	 * Same flow as the other list loaders, for /disponibilidad/all/{id}. With no entity or an
	 * empty body, the result is an empty list.
	 */
	public List<Disponibilidad> getAllDisponibilidadesByIdTransportista(String idTransportista) throws Exception {
	
		List<Disponibilidad> disponibilidades = new ArrayList<Disponibilidad>();
		DisponibilidadesCollection dispsCol = new DisponibilidadesCollection();
		dispsCol.setDisponibilidades(disponibilidades);
		
		String completeUrl = RestClient.apiURL + "/disponibilidad/all/"+idTransportista;

		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpGet request = new HttpGet(completeUrl);
		request.setHeader("Authorization", token);
		Log.d("TAG", "URL: " + completeUrl);
		
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();

	    if(entity != null) {
	        InputStream instream = entity.getContent();

	        GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>(){    
		    @Override
		    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		    	return new Date(json.getAsJsonPrimitive().getAsLong());
		        }
			});
			
			Gson gson = builder.create(); 
			
	        BufferedReader br = new BufferedReader(new InputStreamReader(instream));
	        
	        dispsCol = gson.fromJson(br, DisponibilidadesCollection.class);
	        Log.d("TAG", "Convertido a objeto getAllTransportes");
	    }	    

		return dispsCol!=null?dispsCol.getDisponibilidades():new ArrayList<Disponibilidad>();
	}
	
	/**
	 * Creates an availability by POSTing it as JSON. sendPostRequest has already thrown for codes
	 * other than 0 and 1002. The reply must also contain code and description, or JSONObject
	 * throws JSONException.
	 */
	public Response create(Disponibilidad d) throws Exception{
		Gson gson = new Gson();
		String json = gson.toJson(d);

		Log.i(TAG, json); 
		String url = RestClient.apiURL + "/disponibilidad/create";
		String res = sendPostRequest(url, json);
		Response r = new Response();
		JSONObject j = new JSONObject(res);
		r.setCode(j.getInt("code"));
		r.setDescription(j.getString("description"));
		return r;
	}
	
	/**
	 * Same as create, but with PUT to /disponibilidad/update.
	 */
	public Response update(Disponibilidad disponibilidad) throws Exception{
		Gson gson = new Gson();
		String json = gson.toJson(disponibilidad);

		Log.i(TAG, json); 
		String url = RestClient.apiURL + "/disponibilidad/update";
		String res = sendPutRequest(url, json);
		Response r = new Response();
		JSONObject j = new JSONObject(res);
		r.setCode(j.getInt("code"));
		r.setDescription(j.getString("description"));
		return r;
	}
	/**
	 * Uploads an image file for an incident with a multipart POST. Unlike the JSON writers, the
	 * upload reply is not code-checked before this method reads code and description from it.
	 */
	public Response updateImage(File image, String idIncidencia) throws Exception{
		Gson gson = new Gson();

		String url = RestClient.apiURL + "/incidencia/upload/image" + "/" + idIncidencia;
		String res = sendPostImageRequest(url, image);
		Response r = new Response();
		JSONObject j = new JSONObject(res);
		r.setCode(j.getInt("code"));
		r.setDescription(j.getString("description"));
		return r;
	}
	
	public Response update(EntregaModificada entrega) throws Exception{
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		String json = gson.toJson(entrega);

		Log.i(TAG, json); 
		String url = RestClient.apiURL + "/incidencia/update";
		String res = sendPutRequest(url, json);
		Response r = new Response();
		JSONObject j = new JSONObject(res);
		r.setCode(j.getInt("code"));
		r.setDescription(j.getString("description"));
		return r;
	}
	public Response update(Entrega entrega) throws Exception{
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		String json = gson.toJson(entrega);

		Log.i(TAG, json); 
		String url = RestClient.apiURL + "/entrega/update";
		String res = sendPutRequest(url, json);
		Response r = new Response();
		JSONObject j = new JSONObject(res);
		r.setCode(j.getInt("code"));
		r.setDescription(j.getString("description"));
		return r;
	}
	
	
	@Override
	public String toString() {
		 return super.toString();
	}
	
	/**
	 * Sends a transport update and maps the reply. Code 1002 returns its description, code 0
	 * returns an empty string, and any other code returns null. Callers can therefore tell success
	 * ("") apart from a described rejection.
	 */
	public String update(Transporte t) throws Exception{
		
		Gson gson = new Gson();
		String json = gson.toJson(t);

		Log.i(TAG, json); 
		String url = RestClient.apiURL + "/transporte/update";
		String res = sendPutRequest(url, json);
		Response r = gson.fromJson(res, Response.class);
		
		String errorCode = null;
		if (r.getCode() == 1002){
			errorCode = r.getDescription();
		}
		else if (r.getCode() == 0){
			errorCode = "";
		}
		
		return errorCode;
	}

	/**
	 * Same reply mapping as update(Transporte), but against /transporte/accept.
	 */
	public String accept(Transporte t) throws Exception{
	
		Gson gson = new Gson();
		String json = gson.toJson(t);

		Log.i(TAG, json); 
		String url = RestClient.apiURL + "/transporte/accept";
		String res = sendPutRequest(url, json);
		Gson gson2 = new Gson();
		Response r = gson2.fromJson(res, Response.class);
		String errorCode = null;
		if (r.getCode() == 1002){
			errorCode = r.getDescription();
		}
		else if (r.getCode() == 0){
			errorCode = "";
		}
		
		return errorCode;
	}

	/**
	 * Deletes an availability by sending it as a JSON body on a DELETE. The reply is discarded, so
	 * a failure shows only as the exception thrown by sendDeleteRequest.
	 */
	public void delete(Disponibilidad disp) throws Exception{
		Gson gson = new Gson();
		String json = gson.toJson(disp);

		String url = RestClient.apiURL + "/disponibilidad/delete";
		sendDeleteRequest(url,json);
	}
	
	/**
	 * Posts a JSON string as UTF-8 bytes with the stored token. It returns the raw reply once
	 * checkResponseError has accepted it.
	 */
	public String sendPostRequest(String completeUrl, String params) throws Exception{

		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpPost request = new HttpPost(completeUrl);
		request.addHeader("Content-Type", "application/json; charset=UTF-8");
		request.addHeader("Accept", "*/*");
		request.addHeader("Authorization", token);		
		
		Log.d("TAG", "Request URI: " + request.getURI().toString());

		request.setEntity(new ByteArrayEntity(
			    params.getBytes("UTF-8")));

		HttpResponse httpResponse = httpClient.execute(request);
		InputStream inputStream = httpResponse.getEntity().getContent();

		// When the entity has no stream, the placeholder text is not a JSON object, so
		// checkResponseError then throws.
		String result = "";
		if (inputStream != null) 
			result = StringUtils.convertStreamToString(inputStream);
		else
			result = "Did not work!";
		
		Log.d(TAG, "Enviado: "+params);
		
		checkResponseError(result);
		return result;
	}
	
	/**
	 * Reads the whole file into memory with a single read call, into an array sized from
	 * File.length cast to int. It then posts the bytes as the multipart part "file" under the
	 * file's own name.
	 */
	public String sendPostImageRequest(String completeUrl, File image) throws Exception{

		byte[] data = new byte[(int) image.length()]; 
		try {
		   FileInputStream fis = new FileInputStream(image);
		   fis.read(data);
		   fis.close();
		   } catch (Exception e) {
		   Log.i("SENDING IMAGE","ERROR CONVERTING IMAGE TO BYTES");
		   throw e;
		   }		
		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpPost postRequest = new HttpPost(completeUrl); 		
		postRequest.setHeader("Authorization", token);		
		ByteArrayBody bab = new ByteArrayBody(data, image.getName());
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);            
		
		reqEntity.addPart("file", bab);
		postRequest.setEntity(reqEntity);        
		HttpResponse response = httpClient.execute(postRequest);
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));        
		String sResponse;
		StringBuilder s = new StringBuilder();
		// Lines are joined without separators. A JSON reply still parses afterwards, because JSON
		// does not need line breaks between tokens.
		while ((sResponse = reader.readLine()) != null) {
		s = s.append(sResponse);
		}  
		return s.toString();
	}
	
	/**
	 * PUT counterpart of sendPostRequest, with the same headers, encoding and reply check.
	 */
	public String sendPutRequest(String completeUrl, String params) throws Exception{

		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpPut request = new HttpPut(completeUrl);
		request.addHeader("Content-Type", "application/json; charset=UTF-8"); 
		request.addHeader("Accept", "*/*");
		request.addHeader("Authorization", token);	
		
		Log.d("TAG", "Request URI: " + request.getURI().toString());

		request.setEntity(new ByteArrayEntity(params.getBytes("UTF-8")));
		

		HttpResponse httpResponse = httpClient.execute(request);
		InputStream inputStream = httpResponse.getEntity().getContent();

		String result = "";
		if (inputStream != null) 
			result = StringUtils.convertStreamToString(inputStream);
		else
			result = "Did not work!";
		
		Log.d(TAG, "Enviado: "+params);
		
		checkResponseError(result);
		return result;
	}
	
	/**
	 * DELETE counterpart, built on HttpDeleteWithBody so the JSON can travel in the request body.
	 */
	public String sendDeleteRequest(String completeUrl, String params) throws Exception{

		HttpClient httpClient = DataLoader.createBasicSSLClient(completeUrl);

		HttpDeleteWithBody request = new HttpDeleteWithBody(completeUrl);
		request.addHeader("Content-Type", "application/json; charset=UTF-8");
		request.addHeader("Accept", "*/*");
		request.addHeader("Authorization", token);		
		
		Log.d("TAG", "Request URI: " + request.getURI().toString());

		request.setEntity(new ByteArrayEntity(
			    params.getBytes("UTF-8")));
	
		HttpResponse httpResponse = httpClient.execute(request);
		InputStream inputStream = httpResponse.getEntity().getContent();

		String result = "";
		if (inputStream != null) 
			result = StringUtils.convertStreamToString(inputStream);
		else
			result = "Did not work!";
		
		Log.d(TAG, "Enviado: "+params);
		
		checkResponseError(result);
		return result;
	}
	/**
	 * Accepts a reply only when it is a JSON object whose code field renders as 0 or 1002. The
	 * code is compared through JsonElement.toString, so a numeric 0 passes, but the string "0"
	 * renders with quotes and is rejected. A missing code field makes get return null, and the
	 * toString call then throws NullPointerException.
	 */
	private void checkResponseError(String res) throws Exception{

		JsonParser parser = new JsonParser();
		JsonElement object = parser.parse(res);
		
		if (!(object instanceof JsonObject)){
			throw new Exception("Objeto respuesta no es JSON: "+res);
		}
		
		JsonObject jsonObject = (JsonObject)object;
		Log.i(TAG, "Recibido: "+res);
		String code = jsonObject.get("code").toString();
		
		if (!code.equals("0") && !code.equals("1002")){
			throw new Exception("code: "+res);
		}
	}
	
	/**
	 * Reads all markets as a JSON array. If there is no entity, doGetRequest returns null, and
	 * Gson turns that into a null list.
	 */
	public List<Mercado> getMercados() throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, JSONException, IOException{
		
		String completeUrl = RestClient.apiURL + "/mercado/all";
		
		String result = doGetRequest(completeUrl);
		
		Gson gson = new Gson();
		
		Type type = new TypeToken<List<Mercado>>() {}.getType();
		List<Mercado> lista = gson.fromJson(result, type);
		
		return lista;
	}
	
	
	/**
	 * Tractor plates for a carrier, parsed from a JSON array the same way as getMercados. The list
	 * may be null in the same case.
	 */
	public List<Matricula> getMatriculasTractoras(String idTransportista) throws Exception{
		
		String completeUrl = RestClient.apiURL + "/matricula/tractora/all/"+idTransportista;
		
		String result = doGetRequest(completeUrl);
		
		Gson gson = new Gson();
		
		Type type = new TypeToken<List<Matricula>>() {}.getType();
		List<Matricula> lista = gson.fromJson(result, type);
		
		return lista;
	}
	
	/**
	 * Plates from /matricula/plataforma/all/{id}, parsed the same way. The list may be null when
	 * the reply has no entity.
	 */
	public List<Matricula> getMatriculasPlataforma(String idTransportista) throws Exception{
		
		String completeUrl = RestClient.apiURL + "/matricula/plataforma/all/"+idTransportista;
		
		String result = doGetRequest(completeUrl);
		
		Gson gson = new Gson();
		
		Type type = new TypeToken<List<Matricula>>() {}.getType();
		List<Matricula> lista = gson.fromJson(result, type);
		
		return lista;
	}
	
	/**
	 * Factories from /fabrica/all, parsed the same way. The list may be null when the reply has no
	 * entity.
	 */
	public List<Fabrica> getFabricas() throws Exception{
		
		String completeUrl = RestClient.apiURL + "/fabrica/all";
		
		String result = doGetRequest(completeUrl);
		
		Gson gson = new Gson();
		
		Type type = new TypeToken<List<Fabrica>>() {}.getType();
		List<Fabrica> lista = gson.fromJson(result, type);
		
		return lista;
	}
	
	/**
	 * Posts the given Token as JSON to /users/setgoogleid. The reply is only logged, and a failure
	 * shows as the exception from sendPostRequest.
	 */
	public void setGoogleId(Token t) throws Exception{
		StringBuilder sb = new StringBuilder(this.apiURL);
		sb.append("/users/setgoogleid");
		
		String url = sb.toString();
		Gson g = new Gson();
	   	String json = g.toJson(t);

		String res = sendPostRequest(url, json);
		Log.d(TAG, res);
	}
	
	/**
	 * Marks a transport as seen through PUT /transporte/mark and returns the reply decoded into a
	 * Response. Codes other than 0 and 1002 have already thrown inside sendPutRequest.
	 */
	public Response setAsSeen (Transporte t) throws Exception{
		StringBuilder sb = new StringBuilder(this.apiURL);
		sb.append("/transporte/mark");
		
		String url = sb.toString();
		Gson g = new Gson();
	   	String json = g.toJson(t);

		String res = sendPutRequest(url, json);
		Log.d(TAG, res);
		
		Response response = g.fromJson(res, Response.class);
		
		return response;
	}
}
