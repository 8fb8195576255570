/*
 * Starts the webapp in an embedded Jetty and seeds LM, SX and LMGLY once. It then drives the seal
 * pages over HTTP and reads Signature back through fresh DataConn connections. One JVM-wide
 * CookieManager carries a single session, so each login.jsp call decides which employee all later
 * requests act as, pool threads included. Update posts send no second_barid, so tests open
 * doc_signature_update.jsp with second_barid=2 first to put bar 2 into the session. Rows persist
 * between tests, so each test uses its own seal names.
 */
package com.ijipin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ijipin.database.DataConn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four seal pages, run from the webapp's own web.xml in an embedded Jetty and used over HTTP,
 * signed in through the sign-in stand-in; rows are read back through DataConn.
 */
public class SignatureJobsTest
{
	private static Server server;
	/**
	 * The root URL with the port Jetty picked; it ends in a slash so page names append directly.
	 */
	private static String base;
	/**
	 * The response code and Location of the latest get or post. These statics are shared by all
	 * threads, so the concurrent test relies only on the bodies its posts return.
	 */
	private static int status;
	private static String location;

	//一个 JPEG 头和几个大于 0x7F 的字节
	private static final byte[] JPG={(byte)0xFF,(byte)0xD8,(byte)0xFF,(byte)0xE0,0,0x10,'J','F',(byte)0x80,(byte)0xC3};
	/**
	 * Uploaded as seal.bmp; its length, 8, is the MarkSize the update test expects.
	 */
	private static final byte[] BMP={'B','M',(byte)0x9A,(byte)0xFE,0,(byte)0xE9,(byte)0xA0,1};

	@BeforeClass
	public static void start() throws Exception
	{
		// Only loopback is bound. With no port set, the connector takes a free one, which
		// getLocalPort reads back after start.
		server=new Server();
		ServerConnector connector=new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		//与 mvn jetty:run 一样, 由 Jetty 的 JSP 支持设置页面所用的 JspFactory
		Configuration.ClassList.setServerDefault(server).addBefore(
			"org.eclipse.jetty.webapp.JettyWebXmlConfiguration","org.eclipse.jetty.annotations.AnnotationConfiguration");
		// Both paths are relative to the working directory, so the tests must run from the project
		// root.
		WebAppContext webapp=new WebAppContext("src/main/webapp","/");
		webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		server.setHandler(webapp);
		server.start();
		base="http://127.0.0.1:"+connector.getLocalPort()+"/";
		// Set before any request so HttpURLConnection sends the session cookie from login.jsp with
		// every later request.
		CookieHandler.setDefault(new CookieManager());
		//栏目 2 (公文管理) 在栏目 1 (办公) 下, 员工 1 管理栏目 2
		sql("insert into LM values (1,'办公',0),(2,'公文管理',1)");
		// The last values 1, 2, 3 match the order 印章管理, 公文, 栏目设置 that the update-form test checks;
		// 栏目设置 is the module shown only to a bar manager.
		sql("insert into SX values (1,'公文','doc/doc_list.jsp',0,2,2),(2,'印章管理','doc/doc_signature_list.jsp',0,2,1),"
			+"(3,'栏目设置','bar/bar_set.jsp',1,2,3)");
		// Employee 2 has no LMGLY row, which makes it the non-manager below.
		sql("insert into LMGLY values (2,1)");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	/**
	 * Employee 1, manager of bar 2, adds 财务专用章. The page must answer with its redirect script and
	 * store MarkSize 10, MarkType with a leading dot and the exact bytes of JPG.
	 */
	@Test
	public void addSealStoresTheImageByteForByte() throws Exception
	{
		get("login.jsp?YGID=1");
		String answer=post("doc_signature_addok.jsp","张三","pw1","财务专用章","seal.jpg",JPG);
		assertTrue(answer,answer.contains("document.location.href=\"doc_signature_list.jsp\""));
		DataConn conn=new DataConn();
		ResultSet rs=conn.getConnection().createStatement().executeQuery(
			"select UserName,Password,MarkSize,MarkType,MarkBody from Signature where MarkName='财务专用章'");
		assertTrue(rs.next());
		assertEquals("张三",rs.getString(1));
		assertEquals("pw1",rs.getString(2));
		assertEquals(JPG.length,rs.getInt(3));
		assertEquals(".jpg",rs.getString(4));
		assertArrayEquals(JPG,rs.getBytes(5));
		conn.close();
	}

	/**
	 * 合同章 already exists, so the add is refused and one such row remains. The .png upload must end
	 * on the error text without inserting 新章.
	 */
	@Test
	public void addRefusesATakenNameAndAnotherFileType() throws Exception
	{
		get("login.jsp?YGID=1");
		int id=seal("合同章");
		String answer=post("doc_signature_addok.jsp","李四","pw","合同章","other.jpg",JPG);
		assertTrue(answer,answer.contains("印签名称已经存在"));
		assertEquals(1,count("MarkName='合同章'"));
		answer=post("doc_signature_addok.jsp","李四","pw","新章","seal.png",JPG);
		assertTrue(answer,answer.contains("发生错误，请重新添加"));
		assertEquals(0,count("MarkName='新章'"));
		assertEquals(1,count("SignatureID="+id));
	}

	/**
	 * Four seals get an add and an update each, eight posts at once, each pair with its own
	 * 300000-byte image. Every added and updated row must end with exactly its own bytes, so state
	 * shared between requests would show as a mixed body.
	 */
	@Test
	public void sealsSentAtOnceKeepTheirOwnImages() throws Exception
	{
		get("login.jsp?YGID=1");
		final int[] ids=new int[4];
		final byte[][] images=new byte[ids.length][300000];
		List<Callable<String>> posts=new ArrayList<Callable<String>>();
		for(int n=0;n<ids.length;n++)
		{
			ids[n]=seal("同存"+n);
			images[n][0]='B';
			images[n][1]='M';
			// For n=2 the image is B, M, then 299998 bytes of 0x82, so no two images share a byte
			// after the header.
			Arrays.fill(images[n],2,images[n].length,(byte)(0x80+n));
			final int k=n;
			posts.add(new Callable<String>(){public String call() throws Exception
				{return post("doc_signature_addok.jsp","u","p","同加"+k,"seal.bmp",images[k]);}});
			posts.add(new Callable<String>(){public String call() throws Exception
				{return post("doc_signature_updateok.jsp?SignatureID="+ids[k],"u","p","同存"+k,"seal.bmp",images[k]);}});
		}
		get("doc_signature_update.jsp?SignatureID="+ids[0]+"&second_barid=2");
		// One thread per post, so all eight can run together; invokeAll waits until each has
		// finished.
		ExecutorService pool=Executors.newFixedThreadPool(posts.size());
		pool.invokeAll(posts);
		pool.shutdown();
		DataConn conn=new DataConn();
		for(int n=0;n<ids.length;n++)
		{
			for(String where:new String[]{"MarkName='同加"+n+"'","SignatureID="+ids[n]})
			{
				ResultSet rs=conn.getConnection().createStatement().executeQuery("select MarkBody from Signature where "+where);
				assertTrue(where,rs.next());
				assertArrayEquals(where,images[n],rs.getBytes(1));
			}
		}
		conn.close();
	}

	/**
	 * The name holds a quote and angle brackets. The form must show it escaped, as Convert.toHtml
	 * does, in both the visible field and the hidden old field.
	 */
	@Test
	public void updateFormShowsTheSealBarAndModules() throws Exception
	{
		int id=seal("人事\"<章>");
		get("login.jsp?YGID=1");
		String page=get("doc_signature_update.jsp?SignatureID="+id+"&second_barid=2");
		assertTrue(page,page.contains("<title>网络办公系统</title>"));
		assertTrue(page,page.contains("<b>办公</b>--><b>公文管理</b>"));
		//模块按 SXSX 排列, 印章管理加底色, 管理员能看到栏目设置
		int sign=page.indexOf(">印章管理</a>"),doc=page.indexOf(">公文</a>"),set=page.indexOf(">栏目设置</a>");
		assertTrue(page,sign>0&&sign<doc&&doc<set);
		// The highlight colour must appear exactly once, in the span whose link is 印章管理.
		int hl=page.indexOf("#B0CDFC");
		assertTrue(page,hl>0&&hl==page.lastIndexOf("#B0CDFC")&&page.substring(hl,page.indexOf("</span>",hl)).trim().endsWith(">印章管理</a>"));
		assertTrue(page,page.contains("action=\"doc_signature_updateok.jsp\""));
		assertTrue(page,page.contains("name=\"SignatureID\" value=\""+id+"\""));
		assertTrue(page,page.contains("name=\"UserName\" size=\"50\" maxlength=\"32\" class=\"tex3\" value=\"u\""));
		assertTrue(page,page.contains("name=\"PassWord\" size=\"50\" maxlength=\"32\" class=\"tex3\" value=\"p\""));
		assertTrue(page,page.contains("name=\"MarkName\" size=\"50\" maxlength=\"32\" class=\"tex3\" value=\"人事&quot;&lt;章&gt;\""));
		assertTrue(page,page.contains("name=\"old\" value=\"人事&quot;&lt;章&gt;\""));
		//不带 second_barid 时沿用会话中的栏目
		page=get("doc_signature_update.jsp?SignatureID="+id);
		assertTrue(page,page.contains("<b>办公</b>--><b>公文管理</b>"));
		assertTrue(page,page.contains(">栏目设置</a>"));
	}

	/**
	 * Employee 2 does not manage bar 2: 印章管理 stays listed, but 栏目设置 must not appear.
	 */
	@Test
	public void updateFormHidesManagerModulesFromOthers() throws Exception
	{
		int id=seal("档案章");
		get("login.jsp?YGID=2");
		String page=get("doc_signature_update.jsp?SignatureID="+id+"&second_barid=2");
		assertTrue(page,page.contains(">印章管理</a>"));
		assertFalse(page,page.contains("栏目设置"));
	}

	/**
	 * A manager's save rewrites every column of that seal and leaves 别的章 as seal() made it. The
	 * same post from employee 2, after opening the form for bar 2, must change nothing.
	 */
	@Test
	public void saveChangesThatSealOnly() throws Exception
	{
		get("login.jsp?YGID=1");
		int id=seal("旧章"),other=seal("别的章");
		get("doc_signature_update.jsp?SignatureID="+id+"&second_barid=2");
		String answer=post("doc_signature_updateok.jsp?SignatureID="+id,"王五","pw2","新名章","seal.bmp",BMP);
		assertTrue(answer,answer.contains("document.location.href=\"doc_signature_list.jsp\""));
		DataConn conn=new DataConn();
		ResultSet rs=conn.getConnection().createStatement().executeQuery(
			"select UserName,Password,MarkName,MarkSize,MarkType,MarkBody from Signature where SignatureID="+id);
		assertTrue(rs.next());
		assertEquals("王五",rs.getString(1));
		assertEquals("pw2",rs.getString(2));
		assertEquals("新名章",rs.getString(3));
		assertEquals(BMP.length,rs.getInt(4));
		assertEquals(".bmp",rs.getString(5));
		assertArrayEquals(BMP,rs.getBytes(6));
		conn.close();
		assertEquals(1,count("SignatureID="+other+" and MarkName='别的章' and UserName='u'"));
		//不是栏目管理员: 什么都不改
		get("login.jsp?YGID=2");
		get("doc_signature_update.jsp?SignatureID="+other+"&second_barid=2");
		post("doc_signature_updateok.jsp?SignatureID="+other,"王五","pw2","他改章","seal.bmp",BMP);
		assertEquals(1,count("SignatureID="+other+" and MarkName='别的章' and UserName='u'"));
	}

	/**
	 * Saving 公章 under its own name succeeds. Renaming it to 私章, which another seal holds, is
	 * refused and leaves both seals unchanged.
	 */
	@Test
	public void saveKeepsItsOwnNameButNotAnothers() throws Exception
	{
		get("login.jsp?YGID=1");
		int id=seal("公章"),other=seal("私章");
		get("doc_signature_update.jsp?SignatureID="+id+"&second_barid=2");
		post("doc_signature_updateok.jsp?SignatureID="+id,"赵六","pw","公章","seal.bmp",BMP);
		assertEquals(1,count("SignatureID="+id+" and MarkName='公章' and UserName='赵六'"));
		String answer=post("doc_signature_updateok.jsp?SignatureID="+id,"钱七","pw","私章","seal.bmp",BMP);
		assertTrue(answer,answer.contains("印签名称已经存在"));
		assertEquals(1,count("SignatureID="+id+" and MarkName='公章' and UserName='赵六'"));
		assertEquals(1,count("MarkName='私章'"));
	}

	/**
	 * Employee 2 cannot delete. Employee 1 deletes both ids, sent as repeated C_id parameters, and
	 * page 3 is carried into the redirect.
	 */
	@Test
	public void deleteRemovesTheCheckedSeals() throws Exception
	{
		int a=seal("删一"),b=seal("删二"),c=seal("留下");
		get("login.jsp?YGID=2");
		get("doc_signature_delete.jsp?C_id="+a+"&second_barid=2");
		assertEquals(1,count("SignatureID="+a));
		get("login.jsp?YGID=1");
		String answer=get("doc_signature_delete.jsp?C_id="+a+"&C_id="+b+"&page=3&second_barid=2");
		assertTrue(answer,answer.contains("document.location.href=\"doc_signature_list.jsp?page=3\""));
		assertEquals(0,count("SignatureID in ("+a+","+b+")"));
		assertEquals(1,count("SignatureID="+c));
	}

	/**
	 * After logout each page, including the multipart ones reached by a plain get, must answer 302
	 * to logout.jsp, and the seal must survive the delete.
	 */
	@Test
	public void pagesSendWhoeverIsNotSignedInToLogout() throws Exception
	{
		get("login.jsp?YGID=1");
		get("logout.jsp");
		int id=seal("无人章");
		for(String page:new String[]{"doc_signature_addok.jsp","doc_signature_update.jsp?SignatureID="+id,
			"doc_signature_updateok.jsp","doc_signature_delete.jsp?C_id="+id})
		{
			get(page);
			assertEquals(page,302,status);
			assertTrue(page,location.endsWith("/logout.jsp"));
		}
		assertEquals(1,count("SignatureID="+id));
	}

	//插入一枚印章, 返回其 SignatureID
	private static int seal(String name) throws Exception
	{
		DataConn conn=new DataConn();
		// Every seal starts with user u, password p, MarkSize 1, type .jpg and a one-byte body.
		// RETURN_GENERATED_KEYS hands back the assigned id.
		PreparedStatement ps=conn.getConnection().prepareStatement(
			"insert into Signature (UserName,Password,MarkName,MarkSize,MarkType,MarkBody) values ('u','p',?,1,'.jpg',X'FF')",
			Statement.RETURN_GENERATED_KEYS);
		ps.setString(1,name);
		ps.executeUpdate();
		ResultSet keys=ps.getGeneratedKeys();
		keys.next();
		int id=keys.getInt(1);
		conn.close();
		return id;
	}

	private static int count(String where) throws Exception
	{
		DataConn conn=new DataConn();
		ResultSet rs=conn.getConnection().createStatement().executeQuery("select count(*) from Signature where "+where);
		rs.next();
		int n=rs.getInt(1);
		conn.close();
		return n;
	}

	private static void sql(String sql) throws Exception
	{
		DataConn conn=new DataConn();
		conn.getConnection().createStatement().executeUpdate(sql);
		conn.close();
	}

	private static String get(String path) throws Exception
	{
		return answer((HttpURLConnection) new URL(base+path).openConnection());
	}

	//multipart/form-data 提交, 文本按 GBK 编码, 如同页面的表单
	private static String post(String path,String userName,String passWord,String markName,String fileName,byte[] file)
		throws Exception
	{
		String boundary="----seal"+System.nanoTime();
		ByteArrayOutputStream body=new ByteArrayOutputStream();
		String[][] fields={{"UserName",userName},{"PassWord",passWord},{"MarkName",markName}};
		// SmartUpload's Request holds only multipart fields, so ?SignatureID=7 becomes a leading
		// SignatureID field and is dropped from the path. Only one parameter is expected, since
		// the value runs from the first =.
		if(path.contains("?"))
		{
			fields=new String[][]{{"SignatureID",path.substring(path.indexOf('=')+1)},fields[0],fields[1],fields[2]};
			path=path.substring(0,path.indexOf('?'));
		}
		for(String[] field:fields)
		{
			body.write(("--"+boundary+"\r\nContent-Disposition: form-data; name=\""+field[0]+"\"\r\n\r\n"+field[1]+"\r\n").getBytes("GBK"));
		}
		// The file part is named MarkFile. Its bytes are written raw on the next line, so no
		// charset touches them.
		body.write(("--"+boundary+"\r\nContent-Disposition: form-data; name=\"MarkFile\"; filename=\""+fileName
			+"\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("GBK"));
		body.write(file);
		body.write(("\r\n--"+boundary+"--\r\n").getBytes("GBK"));
		HttpURLConnection http=(HttpURLConnection) new URL(base+path).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary);
		OutputStream out=http.getOutputStream();
		body.writeTo(out);
		out.close();
		return answer(http);
	}

	private static String answer(HttpURLConnection http) throws Exception
	{
		// Must come before getResponseCode, so a 302 is reported with its Location rather than
		// followed, as the logout test needs.
		http.setInstanceFollowRedirects(false);
		status=http.getResponseCode();
		location=http.getHeaderField("Location");
		// Error bodies come from getErrorStream, which may be null; the loop checks for that.
		InputStream in=status<400?http.getInputStream():http.getErrorStream();
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		byte[] buffer=new byte[4096];
		for(int n;in!=null&&(n=in.read(buffer))>0;)
			bytes.write(buffer,0,n);
		// Decoded as GBK like the posts, so Chinese text in answers compares equal to the
		// literals.
		return new String(bytes.toByteArray(),"GBK");
	}
}
