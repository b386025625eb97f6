/*
 * Stand-in: 옛 javadoc(JDK 8 까지)의 doclet 실행부를 대신한다. 옛 doclet API(com.sun.javadoc, JDK 13 이후 제거)로 쓴
 * 프로젝트 doclet을 JDK 17 javadoc에서 돌리는 어댑터(jdk.javadoc.doclet.Doclet).
 * stubs/com/sun/javadoc 의 대역 인터페이스를 javax.lang.model 요소와 그 문서 주석(원문)으로 구현하고,
 * -legacydoclet 으로 고른 doclet의 optionLength, validOptions, start(RootDoc)를 옛 javadoc 순서대로 부른다.
 *
 * javadoc -docletpath target/classes -doclet kr.co.lansano.live.tools.publisher.doclet.adapter.LegacyDocletAdapter \
 *     -legacydoclet kr.co.lansano.live.tools.publisher.doclet.EMXDocletPublisher -module <m> -packagename <pkg> \
 *     -sourcepath <src> <packages>
 */
package kr.co.lansano.live.tools.publisher.doclet.adapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/** 옛 doclet을 새 doclet API 위에서 실행한다. */
public class LegacyDocletAdapter implements Doclet {

	/** 옛 doclet 클래스를 고르는 옵션. */
	private static final String DOCLET_OPTION = "-legacydoclet";

	/** 프로젝트 doclet들이 받는 옵션(모두 인자 하나). */
	private static final String[] LEGACY_OPTIONS = {"-module", "-packagename", "-hngname", "-tmpdir", "-output"};

	/** 블록 태그의 시작: 옛 javadoc처럼 줄 첫머리(공백 뒤)의 @이름. */
	private static final Pattern BLOCK_TAG = Pattern.compile("^[ \\t]*(@\\S+)", Pattern.MULTILINE);

	private Reporter reporter;
	private String docletName;
	private final List<String[]> options = new ArrayList<String[]>();
	private DocletEnvironment env;

	@Override
	public void init(Locale locale, Reporter reporter) {
		this.reporter = reporter;
	}

	@Override
	public String getName() {
		return "LegacyDocletAdapter";
	}

	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latest();
	}

	@Override
	public Set<? extends Option> getSupportedOptions() {
		Set<Option> set = new HashSet<Option>();
		set.add(new OneArgOption(DOCLET_OPTION));
		for (String name : LEGACY_OPTIONS) {
			set.add(new OneArgOption(name));
		}
		return set;
	}

	/** 옛 javadoc처럼 옵션 길이 확인, validOptions, start 순으로 부른다. 문맥 클래스로더는 doclet의 것으로 둔다. */
	@Override
	public boolean run(DocletEnvironment environment) {
		env = environment;
		if (docletName == null) {
			reporter.print(Diagnostic.Kind.ERROR, DOCLET_OPTION + " <옛 doclet 클래스> 옵션이 필요합니다.");
			return false;
		}
		Thread thread = Thread.currentThread();
		ClassLoader saved = thread.getContextClassLoader();
		thread.setContextClassLoader(getClass().getClassLoader());
		try {
			Class<?> doclet = Class.forName(docletName, true, getClass().getClassLoader());
			String[][] opts = options.toArray(new String[0][]);
			for (String[] opt : opts) {
				// Old javadoc took the count from optionLength, which includes the option itself,
				// and treated 0 as an unknown flag. Here every option already carries one
				// argument, so any count other than 2 is rejected outright.
				if (((Integer) doclet.getMethod("optionLength", String.class).invoke(null, opt[0])).intValue() != 2) {
					reporter.print(Diagnostic.Kind.ERROR, "invalid flag: " + opt[0]);
					return false;
				}
			}
			// Old javadoc's reporter offers printError, printWarning and printNotice. This
			// anonymous one defines nothing of its own, so only a false result from validOptions
			// is reported.
			DocErrorReporter errors = new DocErrorReporter() {
			};
			if (!((Boolean) doclet.getMethod("validOptions", String[][].class, DocErrorReporter.class).invoke(null, opts, errors))) {
				reporter.print(Diagnostic.Kind.ERROR, docletName + ".validOptions: 옵션이 맞지 않습니다.");
				return false;
			}
			// Only classes() is backed here. Old javadoc's RootDoc also gives options(), the
			// specified classes and packages, and error reporting.
			RootDoc root = this::classes;
			return ((Boolean) doclet.getMethod("start", RootDoc.class).invoke(null, root)).booleanValue();
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			reporter.print(Diagnostic.Kind.ERROR, "exception thrown by doclet " + docletName + ": " + e.getCause());
			return false;
		} catch (ReflectiveOperationException e) {
			reporter.print(Diagnostic.Kind.ERROR, e.toString());
			return false;
		} finally {
			thread.setContextClassLoader(saved);
		}
	}

	/** 포함된 클래스와 인터페이스(중첩 클래스 포함). */
	private ClassDoc[] classes() {
		List<ClassDoc> list = new ArrayList<ClassDoc>();
		for (TypeElement te : ElementFilter.typesIn(env.getIncludedElements())) {
			list.add(new ClassImpl(te));
		}
		return list.toArray(new ClassDoc[0]);
	}

	/** 패키지를 뺀 클래스 이름(중첩 클래스는 Outer.Inner). */
	private String localName(TypeElement te) {
		String pkg = env.getElementUtils().getPackageOf(te).getQualifiedName().toString();
		String name = te.getQualifiedName().toString();
		return pkg.isEmpty() ? name : name.substring(pkg.length() + 1);
	}

	/** 인자 하나를 받는 doclet 옵션. */
	private class OneArgOption implements Option {
		private final String name;

		OneArgOption(String name) {
			this.name = name;
		}

		@Override
		public int getArgumentCount() {
			return 1;
		}

		@Override
		public String getDescription() {
			return DOCLET_OPTION.equals(name) ? "실행할 옛 doclet 클래스" : "옛 doclet 옵션";
		}

		@Override
		public Option.Kind getKind() {
			return Option.Kind.STANDARD;
		}

		@Override
		public List<String> getNames() {
			return List.of(name);
		}

		@Override
		public String getParameters() {
			return "<value>";
		}

		@Override
		public boolean process(String option, List<String> arguments) {
			if (DOCLET_OPTION.equals(option)) {
				docletName = arguments.get(0);
			} else {
				options.add(new String[] {option, arguments.get(0)});
			}
			return true;
		}
	}

	/** 요소 하나: 이름, 접근자, 주석 본문과 블록 태그. */
	private class ElementDoc {
		final Element elem;
		private String body = "";
		private final List<TagImpl> tags = new ArrayList<TagImpl>();

		ElementDoc(Element elem) {
			this.elem = elem;
			String comment = env.getElementUtils().getDocComment(elem);
			if (comment == null) {
				return;
			}
			Matcher m = BLOCK_TAG.matcher(comment);
			String name = null;
			int from = 0;
			while (m.find()) {
				add(name, comment.substring(from, m.start()));
				name = m.group(1);
				from = m.end();
			}
			add(name, comment.substring(from));
		}

		/** 태그 이름이 없으면 본문, 있으면 블록 태그로 둔다. */
		private void add(String name, String text) {
			if (name == null) {
				body = text.trim();
			} else {
				tags.add(new TagImpl(name, text.trim()));
			}
		}

		public String name() {
			return elem.getSimpleName().toString();
		}

		public String commentText() {
			return body;
		}

		public boolean isPublic() {
			return elem.getModifiers().contains(Modifier.PUBLIC);
		}

		public boolean isProtected() {
			return elem.getModifiers().contains(Modifier.PROTECTED);
		}

		/** 이름이 주어진 것 중 하나인 블록 태그. */
		List<TagImpl> tagsNamed(String... names) {
			List<TagImpl> list = new ArrayList<TagImpl>();
			for (TagImpl tag : tags) {
				if (List.of(names).contains(tag.name)) {
					list.add(tag);
				}
			}
			return list;
		}
	}

	/** 클래스 또는 인터페이스. */
	private class ClassImpl extends ElementDoc implements ClassDoc {
		ClassImpl(TypeElement te) {
			super(te);
		}

		@Override
		public String qualifiedName() {
			return ((TypeElement) elem).getQualifiedName().toString();
		}

		@Override
		public String typeName() {
			return localName((TypeElement) elem);
		}

		@Override
		public boolean isInterface() {
			return elem.getKind() == ElementKind.INTERFACE;
		}

		@Override
		public MethodDoc[] methods() {
			List<MethodDoc> list = new ArrayList<MethodDoc>();
			for (ExecutableElement e : ElementFilter.methodsIn(elem.getEnclosedElements())) {
				if (env.isSelected(e)) {
					list.add(new MethodImpl(e));
				}
			}
			return list.toArray(new MethodDoc[0]);
		}

		@Override
		public FieldDoc[] fields() {
			List<FieldDoc> list = new ArrayList<FieldDoc>();
			for (VariableElement e : ElementFilter.fieldsIn(elem.getEnclosedElements())) {
				if (e.getKind() == ElementKind.FIELD && env.isSelected(e)) {
					list.add(new FieldImpl(e));
				}
			}
			return list.toArray(new FieldDoc[0]);
		}

		@Override
		public ClassDoc[] interfaces() {
			List<ClassDoc> list = new ArrayList<ClassDoc>();
			for (TypeMirror t : ((TypeElement) elem).getInterfaces()) {
				list.add(new ClassImpl((TypeElement) ((DeclaredType) t).asElement()));
			}
			return list.toArray(new ClassDoc[0]);
		}

		@Override
		public PackageDoc containingPackage() {
			String name = env.getElementUtils().getPackageOf(elem).getQualifiedName().toString();
			return () -> name;
		}
	}

	/** 메소드. */
	private class MethodImpl extends ElementDoc implements MethodDoc {
		MethodImpl(ExecutableElement e) {
			super(e);
		}

		@Override
		public Parameter[] parameters() {
			List<Parameter> list = new ArrayList<Parameter>();
			for (VariableElement p : ((ExecutableElement) elem).getParameters()) {
				list.add(new ParameterImpl(p));
			}
			return list.toArray(new Parameter[0]);
		}

		@Override
		public ParamTag[] paramTags() {
			// Old javadoc leaves type parameter tags such as @param <T> out of paramTags. Here
			// every @param tag is returned.
			return tagsNamed("@param").toArray(new ParamTag[0]);
		}

		@Override
		public Tag[] tags(String tagname) {
			return tagsNamed(tagname.startsWith("@") ? tagname : "@" + tagname).toArray(new Tag[0]);
		}

		@Override
		public ThrowsTag[] throwsTags() {
			return tagsNamed("@throws", "@exception").toArray(new ThrowsTag[0]);
		}

		@Override
		public Type returnType() {
			return new TypeImpl(((ExecutableElement) elem).getReturnType());
		}
	}

	/** 필드. */
	private class FieldImpl extends ElementDoc implements FieldDoc {
		FieldImpl(VariableElement e) {
			super(e);
		}

		@Override
		public Type type() {
			return new TypeImpl(elem.asType());
		}
	}

	/** 메소드 인자. 타입 이름은 옛 javadoc처럼 클래스면 패키지 없이, 그 밖(배열, 기본형)은 선언 그대로. */
	private class ParameterImpl implements Parameter {
		private final VariableElement param;

		ParameterImpl(VariableElement param) {
			this.param = param;
		}

		@Override
		public String name() {
			return param.getSimpleName().toString();
		}

		@Override
		public String typeName() {
			TypeMirror t = param.asType();
			return (t.getKind() == TypeKind.DECLARED) ? new TypeImpl(t).typeName() : t.toString();
		}
	}

	/** 타입. 배열이면 원소 타입을 나타낸다. */
	private class TypeImpl implements Type {
		private final TypeMirror type;

		TypeImpl(TypeMirror t) {
			while (t.getKind() == TypeKind.ARRAY) {
				t = ((ArrayType) t).getComponentType();
			}
			type = t;
		}

		/** 클래스 타입이면 그 요소, 아니면 null. */
		private TypeElement element() {
			return (type.getKind() == TypeKind.DECLARED) ? (TypeElement) ((DeclaredType) type).asElement() : null;
		}

		@Override
		public String qualifiedTypeName() {
			return (element() == null) ? type.toString() : element().getQualifiedName().toString();
		}

		@Override
		public String simpleTypeName() {
			return (element() == null) ? type.toString() : element().getSimpleName().toString();
		}

		@Override
		public String typeName() {
			return (element() == null) ? type.toString() : localName(element());
		}

		@Override
		public ClassDoc asClassDoc() {
			return (element() == null) ? null : new ClassImpl(element());
		}
	}

	/** 블록 태그. param 태그면 글의 첫 낱말이 인자 이름이다. */
	private static class TagImpl implements ParamTag, ThrowsTag {
		private final String name;
		private final String text;

		TagImpl(String name, String text) {
			this.name = name;
			this.text = text;
		}

		@Override
		public String text() {
			return text;
		}

		@Override
		public String parameterName() {
			return text.split("\\s", 2)[0];
		}

		@Override
		public String parameterComment() {
			String[] parts = text.split("\\s", 2);
			return (parts.length > 1) ? parts[1].trim() : "";
		}
	}
}
